/*
 * Holds the results for one detected face as public mutable fields: the bounding rectangle, 2D
 * landmark points, head pose values, expression flags and attribute estimates. Landmarks are
 * stored flat as x,y pairs in points, and the two helpers convert between that layout and PointF
 * arrays.
 */
package com.qihoo.faceapi.util;

import android.graphics.PointF;
import android.graphics.Rect;

public class QhFaceInfo  {
	public Rect faceRect = new Rect();
	
	//2D人脸特征点相关
	public int id = 0;
    public int pointsNum = 0;
	/**
	 * Room for 100 points; point i sits at indices 2i and 2i+1.
	 */
	public float[] points = new float[200];// float[pointsNum*2]
	
	//人脸姿态检测相关
	public float[] attrs_3D = new float[6];//三维头姿角度
	public int isHeadLR = -1; //左右摇头
	public int isHeadUD = -1; //上下摇头
	//眼睛嘴巴眉毛，表情相关
	public int    isMouthOpen = -1; //嘴巴开合
	public int    isEyebrowUp = -1; //眉毛开合
	public int    isEyeBlink  = -1; //眨眼睛
    
	public float   QH3DPitch =0.0f; 
	public float   QH3DYaw =0.0f; 
	public float   QH3DRoll =0.0f; 	
	public float   QH3DCenterX  =0.0f; 
	public float   QH3DCenterY  =0.0f; 
	public float   QH3DScale    =0.0f; 
	
	public int    age = 0; 
	public int    glass = 0;
    public int    gender = 0;
    public float  probFemale =0.0f;
    public float  probMale =0.0f;    
	public int    smile = 0;
	public int    look = 0;
    
    /**
     * Builds pointsNum new PointF objects from the flat array, e.g. pointsNum 2 reads points[0] to
     * points[3]. pointsNum must be at most 100, or indexing past points throws.
     */
    public  PointF[] getPointsArray() {
        PointF[] pointsArray = new PointF[pointsNum];
        for (int ii = 0; ii < pointsNum; ++ii) {
        	pointsArray[ii] = new PointF();
        	pointsArray[ii].x = points[2 * ii];
        	pointsArray[ii].y = points[2 * ii + 1];
        }
        return pointsArray;
    }

    /**
     * Writes each point's x and y into the flat array but leaves pointsNum unchanged. Null or
     * empty input changes nothing, and more than 100 points throws.
     */
    public  void setPointsArray(PointF[] pointsF) {
        if (pointsF != null && pointsF.length > 0) {
        	for (int ii = 0; ii < pointsF.length; ++ii) {
        		points[2 * ii] = pointsF[ii].x;
        		points[2 * ii + 1] = pointsF[ii].y;
            }
        }
    }
}
