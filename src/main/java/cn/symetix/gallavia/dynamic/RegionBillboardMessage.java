package cn.symetix.gallavia.dynamic;

/** Billboard message of a region's list: data_type 35. */
public class RegionBillboardMessage extends BillboardMessage {
    @Override
    protected int dataType() {
        return 35;
    }
}
