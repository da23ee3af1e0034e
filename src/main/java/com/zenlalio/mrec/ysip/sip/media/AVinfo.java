/*
 * Carries the video size, frame rate, device name and audio settings handed to the native AV
 * manager. The constructor always fixes audio at 16 bits, one channel and 8000 samples per second,
 * whatever arguments are passed.
 */
package com.zenlalio.mrec.ysip.sip.media;

public class AVinfo
{
	public int nChIndex;

	public int fps;
	public int w;
	public int h;

	public String szDev = "";
	public boolean pc;

	public int af;
	public int bit;      /*!< bit per sample                                       */
	public int ch; /*!< number of channels (i.e. 2 for stereo)               */
	public int sr; /*!< DSP frequency -- samples per second                  */

	public int vf = 0;
	public int enlarge = 1;
	public int ns = 2;

	public AVinfo(String szDev, int width, int height, int fps, int audioFormat, int nChIndex , boolean pcMode) {
		this.pc = pcMode;

		this.w = width;
		this.h = height;

		this.af = audioFormat;
		this.bit = 16;
		this.ch = 1;
		this.sr = 8000;

		this.fps = fps;
		this.szDev = szDev;
		this.nChIndex = 0;

		this.vf = 0;
		this.enlarge = 0;
	}
}
