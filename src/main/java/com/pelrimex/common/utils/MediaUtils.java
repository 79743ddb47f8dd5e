package com.pelrimex.common.utils;

public class MediaUtils {
	//获得支持的后缀名，尚未实现，返回null
    public static String[] getSupported(){
    	
    	return null;
    }
    
    public static void playMediaFile(String absFilePath){
    	
    }
    
    public static void stopPlaying(){
    	
    }
    
    public static void pausePlaying(){
    	
    }
    
    public static void resumePlaying(){
    	
    }
}
