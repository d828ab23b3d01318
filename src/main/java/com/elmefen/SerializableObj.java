/*
 * Bundles the dialog and ad listeners, the ad item, a custom width and a shared click listener
 * into one Serializable holder. Each field has a plain getter and setter and nothing else.
 */
package com.elmefen;

import android.view.View.OnClickListener;

import com.elmefen.AdControl.OnDialogCreateListener;
import com.elmefen.AdControl.OnPMAdListener;
import com.elmefen.CommonXMLHandler.AdRoot;

import java.io.Serializable;

public class SerializableObj implements Serializable{
	/**
	 * A fixed version ID keeps the serialized form matched to this class across builds.
	 */
	private static final long serialVersionUID = -323830940905886830L;
	private OnDialogCreateListener onDialogCreateListener;
	private OnPMAdListener onPMAdListener;
	private AdRoot adItem;
	/**
	 * Stays 0 until setCustomWidth is called.
	 */
	private int CustomWidth = 0;
	private OnClickListener sharedOnClickListener;
	
	public OnDialogCreateListener getOnDialogCreateListener() {
		return onDialogCreateListener;
	}
	public void setOnDialogCreateListener(
			OnDialogCreateListener onDialogCreateListener) {
		this.onDialogCreateListener = onDialogCreateListener;
	}
	public OnPMAdListener getOnPMAdListener() {
		return onPMAdListener;
	}
	public void setOnPMAdListener(OnPMAdListener onPMAdListener) {
		this.onPMAdListener = onPMAdListener;
	}
	public AdRoot getAdItem() {
		return adItem;
	}
	public void setAdItem(AdRoot adItem) {
		this.adItem = adItem;
	}
	public int getCustomWidth() {
		return CustomWidth;
	}
	public void setCustomWidth(int customWidth) {
		CustomWidth = customWidth;
	}
	public OnClickListener getSharedOnClickListener() {
		return sharedOnClickListener;
	}
	public void setSharedOnClickListener(OnClickListener sharedOnClickListener) {
		this.sharedOnClickListener = sharedOnClickListener;
	}
}
