package cn.symetix.gallavia.dynamic;

/** Billboard message of the featured (jingxuan) list: data_type 36. */
public class JingxuanMessage extends BillboardMessage {
    @Override
    protected int dataType() {
        return 36;
    }
}
