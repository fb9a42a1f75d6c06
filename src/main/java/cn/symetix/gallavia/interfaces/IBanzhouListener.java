package cn.symetix.gallavia.interfaces;

public interface IBanzhouListener {
    /**
     * --isBanZhou == false 是有可能有逐句歌词的，需要根据当前的歌词模式确定歌词的显示
     * --isBanZhou == true  的时候一定没有逐句歌词，那么歌词都是单行显示的
     */
    void hasLyric(boolean isBanZhou);
}
