/*
 * Builds SpannableStringBuilders that make "@name" mentions clickable and, in two of the methods,
 * also mark a "#topic#" tag. Each key of the mention map is searched for in the text. Wherever a
 * match directly follows "@", a TextClickSpan carrying the map value covers the "@" and the name.
 * makeContentSpanForPlayer moves the first tag to the front as a rendered tag span, then searches
 * mentions in the rebuilt text. makeContentSpanForHuaTi spans the tag in place. Only the first
 * pair of "#" is handled.
 */
package cn.symetix.gallavia.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.OnJingXuanTagSpanView;
import cn.symetix.gallavia.widget.TextClickSpan;
import cn.symetix.gallavia.widget.WeiBoSkipWebSpan;

import java.util.HashMap;

/**
 * 为 @用户 和 #话题# 生成可点击的富文本
 */

public class SpanUtils {
/**
 * 转换文字**/

	public static SpannableStringBuilder makeContentSpan(Context context, String content ,HashMap<String, String> map){
		// The builder holds the unchanged content, so indices found in content are valid span
		// positions.
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
		if(!TextUtils.isEmpty(content)){
			if(null != map && !map.isEmpty()){

					for(String keyString : map.keySet()){
						int lastIndex = content.lastIndexOf(keyString);
						// Loops while i is at most the last occurrence; a starting i of -1
						// searches from the beginning. Example: in "hi @bob and @bob" with key
						// "bob", lastIndex is 13. The first pass finds 4 and spans [3,7). i then
						// becomes 5, which finds 13 and spans [12,16). i becomes 14, which exceeds
						// 13 and stops the loop.
						for(int i = -1; i <= lastIndex;){
							int start;
							int end;
							boolean isLast;
							int startIndex = content.indexOf(keyString, i);
							// No match ends the search for this key. A match at index 0 has no
							// room for "@", so the search moves on to later occurrences.
							if(startIndex-1 >= 0){//保存第一位
								start = startIndex - 1;
							}else if(startIndex == 0){
								i = startIndex + 1;
								continue;
							}else{
								break;
							}
							// Searching again from the same i finds the same match, so end is
							// startIndex plus the key length, just past the name.
							end = content.indexOf(keyString, i) +  keyString.length();
							
							if(end < 0){
								isLast = true;
								end = content.length();
							}else{
								isLast = false;
							}
							// A span is added only when the character before the match is "@"; in
							// "abob", for example, "bob" stays plain text.
							if("@".equals(content.substring(start, start+1))){
								spannableStringBuilder.setSpan(new TextClickSpan(context,keyString,map.get(keyString)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							
							if(isLast){
								break;
							}
							// 下一次从本次匹配位置之后继续查找
							i = startIndex + 1;
						}
					}
			}
		}
		return spannableStringBuilder;
	}
	
	/**
	 * 转换文字**/
	public static SpannableStringBuilder makeContentSpanForPlayer(Context context, String content,HashMap<String, String> map, HashMap<String, String> hashMap,String tagId,boolean isTag){
		// Null or empty content returns an empty builder.
		if(TextUtils.isEmpty(content)){
			return new SpannableStringBuilder("");
		}
		
		SpannableStringBuilder spannableStringBuilder = null;
		
		//话题标签
		if(content.contains("#")){  
		    // The rebuilt text is the tag span, then the text before the first "#", then the text
		    // after the second. Example: "hi #fun# now" gives the tag "fun" followed by "hi  now".
		    spannableStringBuilder = new SpannableStringBuilder();
			int allSize = content.length();
			int startIndex = content.indexOf("#");
			int endIndex = content.indexOf("#", startIndex+1);
			if(startIndex>=0 && endIndex>=0){
				
				String tag = content.substring(startIndex+1, endIndex);
				String start = content.substring(0, startIndex);
				String end = content.substring(endIndex+1, allSize);
				
				SpannableString tagSpanString = OnJingXuanTagSpanView.getTagSpan(context,tag,R.layout.layout_on_player_comment_span);
				spannableStringBuilder.append(tagSpanString).append(start).append(end);
				// The click span covers exactly the rendered tag at the front of the text.
				spannableStringBuilder.setSpan(new WeiBoSkipWebSpan(context, hashMap, tag,tagId,isTag), 0,tagSpanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		// Content without any "#" is used as is.
		if(null == spannableStringBuilder)
			spannableStringBuilder  = new SpannableStringBuilder(content);
		
		if(null != map && !map.isEmpty()){
				
				// Mentions are searched in the rebuilt text, so their indices match the builder
				// after the tag has moved.
				String sourceString = spannableStringBuilder.toString();
				
				for(String keyString : map.keySet()){
						
						int lastIndex = sourceString.lastIndexOf(keyString);
						for(int i = -1; i <= lastIndex;){
							int start;
							int end;
							boolean isLast;
							int startIndex = sourceString.indexOf(keyString, i);
							if(startIndex-1 >= 0){//保存第一位
								start = startIndex - 1;
							}else if(startIndex == 0){
								i = startIndex + 1;
								continue;
							}else{
								break;
							}
							end = sourceString.indexOf(keyString, i) +  keyString.length();
							
							if(end < 0){
								isLast = true;
								end = sourceString.length();
							}else{
								isLast = false;
							}
							// The matching rule is the same as in makeContentSpan: only a key
							// directly after "@" becomes a TextClickSpan.
							if("@".equals(sourceString.substring(start, start+1))){
								spannableStringBuilder.setSpan(new TextClickSpan(context,keyString,map.get(keyString)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							
							if(isLast){
								break;
							}
							// 下一次从本次匹配位置之后继续查找
							i = startIndex + 1;
						}
						
				}
		}
		return spannableStringBuilder;
	}
	
/**
 * 转换文字**/
public static SpannableStringBuilder makeContentSpanForHuaTi(Context context, String content,HashMap<String, String> map, HashMap<String, String> hashMap,String tagId,boolean isTag){
	
	// Spans are added to the original text in place, so content indices match the builder.
	SpannableStringBuilder spannableStringBuilder  = new SpannableStringBuilder(content);
	
	if(TextUtils.isEmpty(content)){
		return spannableStringBuilder;
	}
	//话题标签
	try {
		
		if(content.contains("#")){  
			int startIndex = content.indexOf("#");
			int endIndex = content.indexOf("#", startIndex+1);
			if(startIndex>=0 && endIndex>=0){
				String tag = content.substring(startIndex+1, endIndex);
				// The span covers both "#" characters. Example: "a #x# b" gives startIndex 2,
				// endIndex 4, tag "x" and span [2,5).
				spannableStringBuilder.setSpan(new WeiBoSkipWebSpan(context, hashMap, tag,tagId,isTag), startIndex, endIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	} catch (Exception e) {}
	
	// Any exception from the tag step is caught above, so mention spans are still added.
	if(null != map && !map.isEmpty()){
		
		for(String keyString : map.keySet()){
			
			int lastIndex = content.lastIndexOf(keyString);
			for(int i = -1; i <= lastIndex;){
				int start;
				int end;
				boolean isLast;
				int startIndex = content.indexOf(keyString, i);
				if(startIndex-1 >= 0){//保存第一位
					start = startIndex - 1;
				}else if(startIndex == 0){
					i = startIndex + 1;
					continue;
				}else{
					break;
				}
				end = content.indexOf(keyString, i) +  keyString.length();
				
				if(end < 0){
					isLast = true;
					end = content.length();
				}else{
					isLast = false;
				}
				// Only a key preceded by "@" gets a span, as in makeContentSpan.
				if("@".equals(content.substring(start, start+1))){
					spannableStringBuilder.setSpan(new TextClickSpan(context,keyString,map.get(keyString)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				if(isLast){
					break;
				}
				// 下一次从本次匹配位置之后继续查找
				i = startIndex + 1;
			}
			
		}
	}
	return spannableStringBuilder;
}
}
