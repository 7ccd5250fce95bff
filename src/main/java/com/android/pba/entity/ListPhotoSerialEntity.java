package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of photos to the preview screen in an Intent.
 */
public class ListPhotoSerialEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Photo> photoes;

	public ListPhotoSerialEntity(ArrayList<Photo> photoes) {
		this.photoes = photoes;
	}

	public List<Photo> getPhotoes() {
		return photoes;
	}

	public void setPhotoes(List<Photo> photoes) {
		this.photoes = photoes;
	}
}
