/*
 * Defines a typed key-value store over Android SharedPreferences, with BaseSp as the common base.
 * getSp creates a subclass through its no-argument constructor, opens the private preferences file
 * named by file(), and passes it to attach. mSp stays null until attach runs, so the typed helpers
 * need an instance obtained through getSp or attached by hand.
 */
package cn.symetix.gallavia.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public interface ISp<T> {
    // 绑定数据
    public void attach(Context context, SharedPreferences sp);
    // 保存数据
    public void put(T t);
    // 获取数据
    public T get();

    // 保存不同类型字段
    public void putByType(String key, Object value,Class type);
    // 获取不同类型字段
    <TP> TP getByType(String key, TP defaultValue,Class<TP> type);

    public String file();

    public static abstract class BaseSp<T> implements ISp<T> {
        protected Context context;
        protected SharedPreferences mSp;
        public static final String SPLITTER = "%splitter%";

        /**
         * Default no-op, and get likewise returns null; ClimaxSp, GiftSp and the other subclasses
         * use putByType and getByType instead.
         */
        @Override
        public void put(T t) {

        }

        @Override
        public T get() {
            return null;
        }

        @Override
        public void attach(Context context, SharedPreferences sp) {
            this.context = context;
            this.mSp = sp;
        }

        /**
         * Empty keys and null values are skipped. A value is written only when its runtime class
         * matches the requested type, so an Integer passed with long.class, or a type such as
         * double, is dropped silently. Exceptions are swallowed, and apply() commits
         * asynchronously.
         */
        @Override
        public void putByType(String key,Object value,Class type) {
            if(TextUtils.isEmpty(key))
                return;
            if(value==null)
                return;
            try {
                if(type==String.class){
                    mSp.edit().putString(key, value.toString()).apply();
                }else if((type==boolean.class||type==Boolean.class)&&value instanceof Boolean){
                    mSp.edit().putBoolean(key,(Boolean)value).apply();
                }else if((type==int.class||type==Integer.class)&&value instanceof Integer){
                    mSp.edit().putInt(key,(Integer)value).apply();
                }else if((type==long.class||type==Long.class)&&value instanceof Long){
                    mSp.edit().putLong(key,(Long)value).apply();
                }else if((type==float.class||type==Float.class)&&value instanceof Float){
                    mSp.edit().putFloat(key, (Float) value).apply();
                }
            } catch (Exception e) {
            }
        }

        /**
         * The requested type picks the getter and the default is cast to it. For boolean, int,
         * long and float the default is unboxed, so it must not be null. Any type outside these
         * five yields null.
         */
        @Override
        public <TP> TP getByType(String key,TP defaultValue,Class<TP> type) {
            Object object = null;
            if(type==String.class){
                object = mSp.getString(key, (String) defaultValue);
            }else if(type==boolean.class||type==Boolean.class)
                object = mSp.getBoolean(key, (Boolean) defaultValue);
            else if(type==int.class||type==Integer.class)
                object = mSp.getInt(key, (Integer) defaultValue);
            else if(type==long.class||type==Long.class)
                object = mSp.getLong(key, (Long) defaultValue);
            else if(type==float.class||type==Float.class)
                object = mSp.getFloat(key,(Float)defaultValue);
            if (object==null)
                return null;
            return (TP)object;
        }

        @Override
        public abstract  String file();

        /**
         * A null context or class yields null. An exception during creation or attach is printed
         * and not rethrown.
         */
        public static <C extends ISp> C getSp(Context context, Class<C> sp){
            if(context==null)
                return null;
            if(sp==null)
                return null;
            C bsp = null;
            try {
                bsp = (C) sp.newInstance();
                bsp.attach(context, context.getSharedPreferences(bsp.file(), Context.MODE_PRIVATE));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bsp;
        }

        protected void remove(String key){
            mSp.edit().remove(key).apply();
        }
    }
}
