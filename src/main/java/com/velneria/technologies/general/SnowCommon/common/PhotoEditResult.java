/*
 * Serializable result of an edit, carrying gif, video, cover and current image paths, playback and
 * video flags, a filter type, a delay and a type code. getResultPath uses the video flag to choose
 * between the two result paths. fromModel builds one from a CollectionModel.
 */
package com.velneria.technologies.general.SnowCommon.common;

import com.velneria.technologies.general.SnowCommon.client.model.CollectionModel;

import java.io.Serializable;

public class PhotoEditResult implements Serializable{
	
	private String resultGifPath;
	private String resultVideoPath;
	private boolean playback = false;
	
	private String currentImagePath;
	private int filterType;

	/**
	 * The delay has no default initializer, so it is 0 until set. Nothing here fixes its unit.
	 */
	private int delay ;
	
	private int type = 0;
	private String coverPath;
	
	private boolean isVideo = false;
	
	
	/**
	 * A fixed ID keeps previously serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 5548720193980214575L;
	
	public boolean isVideo() {
		return isVideo;
	}


	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}


	public String getResultVideoPath() {
		return resultVideoPath;
	}


	public void setResultVideoPath(String resultVideoPath) {
		this.resultVideoPath = resultVideoPath;
	}


	public String getResultGifPath() {
		return resultGifPath;
	}


	public void setResultGifPath(String resultGifPath) {
		this.resultGifPath = resultGifPath;
	}


	/**
	 * Returns resultVideoPath when isVideo is true, otherwise resultGifPath, mirroring
	 * CollectionModel.getMediaPath.
	 */
	public String getResultPath(){
		return (isVideo == true) ?getResultVideoPath() :getResultGifPath();
	}
	
	public int getFilterType() {
		return filterType;
	}


	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	
	public int getDelay() {
		return delay;
	}


	public void setDelay(int delay) {
		this.delay = delay;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}



	public boolean isPlayback() {
		return playback;
	}


	public void setPlayback(boolean playback) {
		this.playback = playback;
	}


	public String getCurrentImagePath() {
		return currentImagePath;
	}


	public void setCurrentImagePath(String currentImagePath) {
		this.currentImagePath = currentImagePath;
	}

	public String getCoverPath() {
		return coverPath;
	}


	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
	
	/**
	 * Copies only the video path, gif path, cover path and video flag. The other fields keep their
	 * defaults: playback false, type 0, filterType 0, delay 0 and currentImagePath null. A null
	 * model throws NullPointerException at the first getter call.
	 */
	public static PhotoEditResult fromModel(CollectionModel model){

		
		PhotoEditResult re = new PhotoEditResult();
		re.setResultVideoPath(model.getVideoPath());
		re.setResultGifPath(model.getGifPath());
		re.setCoverPath(model.getCoverPath());
		re.setVideo(model.isVideo());
		
		return re;
		
	}


}
