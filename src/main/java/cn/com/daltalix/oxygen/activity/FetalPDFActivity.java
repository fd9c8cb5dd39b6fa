/*
 * Opens the MuPDF viewer unchanged; onCreate only calls through to MuPDFActivity.
 */
package cn.com.daltalix.oxygen.activity;

import android.os.Bundle;

import com.artifex.mupdfdemo.MuPDFActivity;

public class FetalPDFActivity extends MuPDFActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
