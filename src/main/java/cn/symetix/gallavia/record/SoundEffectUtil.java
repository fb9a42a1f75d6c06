/*
 * Holds three static lists of sound effects, each pairing an EffectType with a selector drawable:
 * a full list of fifteen, a Huawei list of three and a Vivo list of five. Each list is built on
 * first use by its init method and then reused. The getters return the shared list itself, so
 * changes made by a caller are seen by later calls. Index lookups return null when out of range,
 * and isHuaweiEffect and isVivoEffect check an int against each entry's mType.getId().
 */
package cn.symetix.gallavia.record;

import cn.symetix.gallavia.R;

import com.garretra.songstudio.EffectType;

import java.util.ArrayList;

public class SoundEffectUtil {
	/**
	 * Null until initSoundEffects first runs.
	 */
	static ArrayList<SoundEffectClass> soundEffectList;
	public static ArrayList<SoundEffectClass> getSoundEffectList() {
		initSoundEffects();
		return soundEffectList;
	}
	static ArrayList<SoundEffectClass> soundEffectListHuawei;
	public static ArrayList<SoundEffectClass> getSoundEffectListHuawei() {
		initHuaweiEffects();
		return soundEffectListHuawei;
	}
	
	public static ArrayList<SoundEffectClass> getSoundEffectListVivo()
	{
		initVivoEffects();
		return soundEffectListVivo;
	}
	
	/**
	 * Index 0 gives YuanChang, 14 gives DianYin, and 15 or any negative index gives null.
	 */
	public static SoundEffectClass getSoundEffect(int index) {
		initSoundEffects();
		if(index >=0 && index < soundEffectList.size())
			return soundEffectList.get(index);
		return null;
	}
	public static SoundEffectClass getSoundEffectHuawei(int index) {
		initHuaweiEffects();
		if(index >=0 && index < soundEffectListHuawei.size())
			return soundEffectListHuawei.get(index);
		return null;
	}
	
	/**
	 * isLock starts false in both constructors, and isRealTime is true unless the three-argument
	 * constructor passes false.
	 */
	public static class SoundEffectClass {
		public EffectType mType;
		public int mIcon;
		public boolean isLock;
		public boolean isRealTime;
		public SoundEffectClass(EffectType type, int icon) {
			mType = type;
			mIcon = icon;
			isLock = false;
			isRealTime = true;
		}
		public SoundEffectClass(EffectType type, int icon, boolean realTime) {
			mType = type;
			mIcon = icon;
			isLock = false;
			isRealTime = realTime;
		}
	}
	
	/**
	 * Linear scan of the three Huawei entries; for example, KTV's id returns true and
	 * XiaoFangJian's id returns false.
	 */
	public static boolean isHuaweiEffect(int currentType)
	{
		initHuaweiEffects();
		for(int i = 0; i < soundEffectListHuawei.size(); i ++){
			if(currentType == soundEffectListHuawei.get(i).mType.getId())
			{
				return true;
			}
		}
		return false;
	}
	private static void initHuaweiEffects() {
		// The null check means the list is built only once, and later calls reuse it.
		if(soundEffectListHuawei != null)
			return;
		
		soundEffectListHuawei = new ArrayList<SoundEffectUtil.SoundEffectClass>();
		soundEffectListHuawei.add(new SoundEffectClass(EffectType.YuanChang, R.drawable.selector_yuansheng));
		soundEffectListHuawei.add(new SoundEffectClass(EffectType.KTV, R.drawable.selector_ktv));
		soundEffectListHuawei.add(new SoundEffectClass(EffectType.WenNuan, R.drawable.selector_wennuan));
	}
	
	private static void initSoundEffects() {
		if(soundEffectList != null)
			return;
		
		// The order of adds fixes the indexes that getSoundEffect uses.
		soundEffectList = new ArrayList<SoundEffectUtil.SoundEffectClass>();
		soundEffectList.add(new SoundEffectClass(EffectType.YuanChang, R.drawable.selector_yuansheng));
		soundEffectList.add(new SoundEffectClass(EffectType.XiaoFangJian, R.drawable.selector_xiaofangjian));
		soundEffectList.add(new SoundEffectClass(EffectType.DaFangJian, R.drawable.selector_bigroom));
		soundEffectList.add(new SoundEffectClass(EffectType.XiaoLiTang, R.drawable.selector_xiaolitang));
		soundEffectList.add(new SoundEffectClass(EffectType.YinYueTing, R.drawable.selector_yinyueting));
		soundEffectList.add(new SoundEffectClass(EffectType.LuYinPeng, R.drawable.selector_luyinpeng));
		soundEffectList.add(new SoundEffectClass(EffectType.KTV, R.drawable.selector_ktv));
		soundEffectList.add(new SoundEffectClass(EffectType.MingLiang, R.drawable.selector_mingliang));
		soundEffectList.add(new SoundEffectClass(EffectType.WenNuan, R.drawable.selector_wennuan));
		soundEffectList.add(new SoundEffectClass(EffectType.QingCui, R.drawable.selector_qingcui));
		soundEffectList.add(new SoundEffectClass(EffectType.KongLin, R.drawable.selector_kongling));
		soundEffectList.add(new SoundEffectClass(EffectType.HeSheng, R.drawable.selector_hesheng));
		soundEffectList.add(new SoundEffectClass(EffectType.LaoChangPian, R.drawable.selector_laochangpian));
		soundEffectList.add(new SoundEffectClass(EffectType.MoHuan, R.drawable.selector_mohuan));
		soundEffectList.add(new SoundEffectClass(EffectType.DianYin, R.drawable.selector_dianyin));
	}
	
	/**
	 * Null until initVivoEffects first runs.
	 */
	static ArrayList<SoundEffectClass> soundEffectListVivo;
	public static boolean isVivoEffect(int currentType)
	{
		initVivoEffects();
		// Linear scan of the five Vivo entries; for example, YinYueTing's id returns true and
		// KTV's id also returns true.
		for(int i = 0; i < soundEffectListVivo.size(); i ++){
			if(currentType == soundEffectListVivo.get(i).mType.getId())
			{
				return true;
			}
		}
		return false;
	}
	
	
	private static void initVivoEffects() {
		if(soundEffectListVivo != null)
			return;
		
		soundEffectListVivo = new ArrayList<SoundEffectUtil.SoundEffectClass>();
		soundEffectListVivo.add(new SoundEffectClass(EffectType.YuanChang, R.drawable.selector_yuansheng));
		soundEffectListVivo.add(new SoundEffectClass(EffectType.KTV, R.drawable.selector_ktv));
		soundEffectListVivo.add(new SoundEffectClass(EffectType.WenNuan, R.drawable.selector_wennuan));
		soundEffectListVivo.add(new SoundEffectClass(EffectType.XiaoLiTang, R.drawable.selector_xiaolitang));
		soundEffectListVivo.add(new SoundEffectClass(EffectType.YinYueTing, R.drawable.selector_yinyueting));
	}
}
