package cn.symetix.gallavia.record.mixvideo;

/** Told when the video mix layout changes; gets the layout's transform (JSON, see MixVideoTransform). */
public interface ChangeMixVideoFilterInterface {
    void OnMixVideoChange(String transformJson);
}
