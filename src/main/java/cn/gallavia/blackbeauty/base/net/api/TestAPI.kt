package cn.gallavia.blackbeauty.base.net.api

import cn.gallavia.blackbeauty.base.bean.TopicList
import cn.gallavia.blackbeauty.base.net.page.WeiboCondition
import cn.gallavia.blackbeauty.base.net.parser.TopicListParser
import io.reactivex.Observable
import org.dortevel.fastapi.anno.OnAfterParse
import org.dortevel.fastapi.anno.Page
import org.dortevel.fastapi.extension.SimpleListObservable
import org.dortevel.fastapi.extension.SimpleObservable
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Requests of the debug data screen (TestDataFragment).
 */
interface TestAPI {

    /** The picks feed at a full URL, as a plain RxJava Observable. */
    @GET
    fun getJingXuanNormal(@Url url: String): Observable<TopicList>

    @GET("hot_today_selected")
    @OnAfterParse(TopicListParser::class)
    fun getJingXuanList(): SimpleListObservable<TopicList>

    @GET("hot_today_selected")
    @OnAfterParse(TopicListParser::class)
    fun getJingXuan(): SimpleObservable<TopicList>

    /** The friends' feed, paged by topic id (WeiboCondition). */
    @Page(WeiboCondition::class)
    @GET("user_myfriend_topics")
    @OnAfterParse(TopicListParser::class)
    fun getWeiboliu(): SimpleListObservable<TopicList>
}
