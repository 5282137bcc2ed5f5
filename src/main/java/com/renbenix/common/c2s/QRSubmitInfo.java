/*
 * Pairs the text of a scanned QR code with an integer type code.
 */
package com.renbenix.common.c2s;

public class QRSubmitInfo {
	
	String QRCodeContent;
	/**
	 * Stays 0 unless set; the EnumDefine QR submit type constant is 1.
	 */
	int infoType;

	public String getQRCodeContent() {
		return QRCodeContent;
	}

	public void setQRCodeContent(String qRCodeContent) {
		QRCodeContent = qRCodeContent;
	}

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}
	

}
