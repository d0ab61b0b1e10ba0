/*
 * Console driver for AudioDecoder: runTest decodes one file, and doBatchProcessing decodes each
 * entry of a directory, printing every non-null result next to the AudioResultAnalyzer summary,
 * framed by separator lines and a running count.
 */
package com.dalravik.decode;

import java.io.File;
import java.util.List;

public class Test {

	private AudioDecoder mAudioDecoder;
	private AudioResultAnalyzer mAudioResultAnalyzer = new AudioResultAnalyzer();
	
	public void runTest(){ 
		File file = new File("C:/Users/user/Desktop/AudioAnalyze0507/GT_S7568_05_07_09_29_09.txt");
		mAudioDecoder = new AudioDecoder(file);
		mAudioDecoder.doDecode(null, true);
	}
	
	public static void main(String[] args){
		new Test().runTest();
	}
	
	public void doBatchProcessing(){
		File file = new File("E:/BaiduYunDownload/音频通信测试数据V0.4/026 GT-S7568-20140507");
		
		String[] tempstr = file.list();
		int count = 0;
        for(int j = 0; j<tempstr.length; j++){
        	
	    	//音频解码
        	
        	File fileItem = file.listFiles()[j];
        	System.out.println("--------------------------Decode:"+tempstr[j]+"--------------------------");
        	mAudioDecoder = new AudioDecoder(fileItem);
        	List<AudioDecodeResult> rels = mAudioDecoder.doDecode(null, true);
        	
        	// Both a null result list and null entries within it are skipped without output.
        	if(rels != null){
        		int size = rels.size();
        		for(int i=0; i<size; i++){
        			AudioDecodeResult rel = rels.get(i);
        			if(rel != null){
        				String relString = mAudioResultAnalyzer.resultListToString(rel);
        				
        				String anaString = mAudioResultAnalyzer.analyze(rel).info;
        				
            			System.out.println(relString);
            			System.out.println(anaString);
					}
        		}
        		
        	}
        	System.out.println("--------------------------Decode:"+tempstr[j]+"--------------------------");
        	System.out.println();
        	// Counts every processed entry, including those whose decode produced nothing.
        	count++;
        	System.out.println(count);
        	
        }      
		
	}
	
}
