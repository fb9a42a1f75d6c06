package cn.symetix.gallavia.utils;

public class LocalSongUtils {
}
