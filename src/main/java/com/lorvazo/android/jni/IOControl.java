/*
 * Constants naming hardware command codes and input levels as plain ints; as interface fields they
 * are implicitly public, static and final.
 */
package com.lorvazo.android.jni;

public interface IOControl {
	
	int INPUT_LOW = 0;

	/**
	 * Every input-level name below aliases INPUT_LOW, so each one reads as 0.
	 */
	int GPS_STATE_LOW = INPUT_LOW;

	int INPUT1_LOW_ENGAGE = INPUT_LOW;

	int INPUT2_LOW_ALARM = INPUT_LOW;

	int INPUT4_LOW_ACCON = INPUT_LOW;

	int INPUT5_LOW_PRESSED = INPUT_LOW;

	int INPUT6_POWER_ON = INPUT_LOW;

	/**
	 * -1 stays apart from the command codes here, which are all positive.
	 */
	int RUN_ERROR = -1;

	int FEED_DOG = 0x1010;

	int G3_RESET = 0x1515;

	int GPS_ANTENNA = 0xe0e;

	int SPK_PLAYER = 0x1b1b;

	int SPK_SPEAKER = 0x1d1d;

	int ENABLE_GPS_POWER = 0x1f1f;

	int DISABLE_GPS_POWER = 0x2121;

	int READ_BBRAM = 0x7171;
	int WRITE_BBRAM = 0x7373;
	int READ_CBRAM = 0x7575;
	int WRITE_CBRAM = 0x7777;
	
	//IMEI read/write
	int READ_IMEI_MDTID = 0x7979;
	int WRITE_IMEI_MDTID = 0x7B7B;

	int SERIAL1_POWER_ON = 0x2b2b;

	/**
	 * Holds 0x2b2b, the same value as SERIAL1_POWER_ON and Vout2_EN, so these three names give one
	 * code.
	 */
	int SERIAL2_POWER_ON = 0x2b2b;

	int INPUT1_CMD = 0x202;

	int INPUT2_CMD = 0x404;

	int INPUT4_CMD = 0x808;

	int INPUT5_CMD = 0xa0a;

	int INPUT6_CMD = 0xc0c;

	int GPS_STATE = 0x4343;

	int SPK_STATE = 0x4141;

	int Vout_lcd_STATE = 0x2f30;

	int Vout2_STATE = 0x4949;

	int DRIVER0_STATE = 0x4545;

	int DRIVER1_STATE = 0x4747;

	/**
	 * Holds 0x2D2D, the same value as Vout2_DIS.
	 */
	int SERIAL1_POWER_OFF = 0x2D2D;

	int FAN_ON = 0x1B10;

	int FAN_OFF = 0x1B11;

	// 打电话音量控制命令号
	int SET_CALL_VOLUME = 0x8787;

	// 喇叭播放功放增益控制
	int SPK_SET_GAIN = 0x8B8B;
	
	int DRIVER0_ON = 0x2323;
	int DRIVER0_OFF = 0x2525;
	int DRIVER1_ON = 0x2727;
	int DRIVER1_OFF = 0x2929;

	int Vout_lcd_EN = 0x2C2C; // 液晶屏供电
	int Vout_lcd_DIS = 0x2E2E; // 液晶屏关电
	int Vout2_EN = 0x2B2B; //外接屏供电
	int Vout2_DIS = 0x2D2D; //外接屏关电

}
