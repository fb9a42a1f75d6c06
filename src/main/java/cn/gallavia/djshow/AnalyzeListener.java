package cn.gallavia.djshow;

/**
 * Told the result of analysing a picked video (SelectVideoHelper): the file's details, or errmsg.
 */
public interface AnalyzeListener {
    void onAnalyzeResult(ImportResult result);
}
