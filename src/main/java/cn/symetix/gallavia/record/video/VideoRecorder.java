/*
 * Declares a recorder bound to a container ViewGroup, offering lifecycle calls, camera switching
 * and setters for filter, beauty level and face shape or position, with each face adjustment
 * taking an ACFaceShapeFilter type plus an int value.
 */
package cn.symetix.gallavia.record.video;

import android.view.ViewGroup;

import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;

public class VideoRecorder {
	
	public VideoRecorder(ViewGroup container){
		
	}
	
	public void init(){
		
	}
	
	public void start(){
		
	}
	
	public void resume(){
		
	}
	
	public void pause(){
		
	}
	
	public void destroy(){
		
	}
	/**
	 * 切换摄像头
	 */
	public void switchCamera(){
		
	}
	
	public void swapPosition(){
		
	}
	
	/**
	 * 切换滤镜
	 */
	public void changeTarget(FilterUtil.FilterClass filterClass){
		
	}
	 
	public void changeBeautiful(int val){
		
	}
	/**
	 * 改变脸型
	 */
	public void changeFaceShape(ACFaceShapeFilter.FaceShapeType type, int val){
		
	}

	public void changeFacePosition(ACFaceShapeFilter.FacePositionType type, int val){
		
	}
	
}
