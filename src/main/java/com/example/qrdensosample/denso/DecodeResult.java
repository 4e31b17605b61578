/*
 * Holds the outcome of one decode attempt: a status code where 0 means success, the decoded text,
 * a cell string, a code mark, and whether the decode ran locally. The decoder fills it through the
 * setters, and callers read it back.
 */
package com.example.qrdensosample.denso;

public class DecodeResult {
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFoundQRCodeString() {
		return foundQRCodeString;
	}

	public void setFoundQRCodeString(String foundQRCodeString) {
		this.foundQRCodeString = foundQRCodeString;
	}

	public String getFoundQRCodeCellString() {
		return foundQRCodeCellString;
	}

	public void setFoundQRCodeCellString(String foundQRCodeCellString) {
		this.foundQRCodeCellString = foundQRCodeCellString;
	}

	public String getCodeMark() {
		return codeMark;
	}

	public void setCodeMark(String codeMark) {
		this.codeMark = codeMark;
	}

	/**
	 * True only when status is 0, the decoder's success; every other status code gives false.
	 */
	public boolean isSuccess() {
		return status == 0;
	}

	public void setLocalDecode(boolean isLocalDecode) {
		this.localDecode = isLocalDecode;
	}

	public boolean isLocalDecode() {
		return localDecode;
	}
	
	/**
	 * Set true whenever the library reports success, even if converting the text fails afterwards;
	 * stays false for every other library code.
	 */
	private boolean localDecode;
	private int status;
	private String foundQRCodeString;
	private String foundQRCodeCellString;
	private String codeMark;
}
