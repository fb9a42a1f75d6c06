/*
 * After a TopicList is parsed, runs TopicParser.topicParse on each of its topics to expand their
 * content strings into fields; a null or empty topic list is skipped.
 */
package cn.gallavia.blackbeauty.base.net.parser;

import cn.gallavia.blackbeauty.base.bean.Topic;
import cn.gallavia.blackbeauty.base.bean.TopicList;

import org.dortevel.fastapi.i.InterpreterParserAfter;

public class TopicListParser implements InterpreterParserAfter<TopicList> {

	@Override
	public void onParseCompleted(TopicList data) {
		if(data.getTopics() != null )
		{
			if(0 < data.getTopics().size())
			{
				for(Topic t:data.getTopics())
					TopicParser.topicParse(t);
			}
		}
	}
}
