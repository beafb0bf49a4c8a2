/*
 * Converts air-conditioner set temperatures between whole Celsius degrees with a 0/1 temRec flag
 * and Fahrenheit degrees 61 to 86. Both directions use fixed tables, and inputs outside a table
 * fall back to a default.
 */
package com.zennora.smarthome.util;

public class GreeAcTool {
	/**
	 * Each Celsius value from 17 to 29 picks the lower or higher Fahrenheit value by flag, so 22
	 * with flag 1 gives 72. Celsius 16, 20 and 25 give the same value for both flags (61, 68 and
	 * 77), and 30 ignores the flag to give 86. Any other combination, such as a flag of 2, returns
	 * 16.
	 */
	public static int tempC2F(int tem,int temRec){
		int temp = 16;
		if (tem==16 && temRec==0) {
			temp = 61;
		}else if (tem==16 && temRec==1) {
			temp = 61;
		}else if (tem==17 && temRec == 0) {
			temp = 62;
		}else if (tem==17 && temRec == 1) {
			temp = 63;
		}else if (tem==18 && temRec == 0) {
			temp = 64;
		}else if (tem==18 && temRec == 1) {
			temp = 65;
		}else if (tem==19 && temRec == 0) {
			temp = 66;
		}else if (tem==19 && temRec == 1) {
			temp = 67;
		}else if (tem==20 && temRec == 0) {
			temp = 68;
		}else if (tem==20 && temRec == 1) {
			temp = 68;
		}else if (tem==21 && temRec == 0) {
			temp = 69;
		}else if (tem==21 && temRec == 1) {
			temp = 70;
		}else if (tem==22 && temRec == 0) {
			temp = 71;
		}else if (tem==22 && temRec == 1) {
			temp = 72;
		}else if (tem==23 && temRec == 0) {
			temp = 73;
		}else if (tem==23 && temRec == 1) {
			temp = 74;
		}else if (tem==24 && temRec == 0) {
			temp = 75;
		}else if (tem==24 && temRec == 1) {
			temp = 76;
		}else if (tem==25 && temRec == 0) {
			temp = 77;
		}else if (tem==25 && temRec == 1) {
			temp = 77;
		}else if (tem==26 && temRec == 0) {
			temp = 78;
		}else if (tem==26 && temRec == 1) {
			temp = 79;
		}else if (tem==27 && temRec == 0) {
			temp = 80;
		}else if (tem==27 && temRec == 1) {
			temp = 81;
		}else if (tem==28 && temRec == 0) {
			temp = 82;
		}else if (tem==28 && temRec == 1) {
			temp = 83;
		}else if (tem==29 && temRec == 0) {
			temp = 84;
		}else if (tem==29 && temRec == 1) {
			temp = 85;
		}else if (tem==30) {
			temp = 86;
		}
		return temp;
	}
	/**
	 * Returns {celsius, flag}. Values 61 to 86 each map to one pair, for example 79 gives {26, 1};
	 * anything else gives {16, 0}. The flag does not survive a round trip for 16, 20 and 25, since
	 * 61, 68 and 77 always come back with flag 0.
	 */
	public static int[] tempF2C(int temF){
		int temp[] = new int[2];
		if (temF == 61) {
			temp[0] = 16;
			temp[1] = 0;
		}else if (temF == 62) {
			temp[0] = 17;
			temp[1] = 0;
		}else if (temF == 63) {
			temp[0] = 17;
			temp[1] = 1;
		}else if (temF == 64) {
			temp[0] = 18;
			temp[1] = 0;
		}else if (temF == 65) {
			temp[0] = 18;
			temp[1] = 1;
		}else if (temF == 66) {
			temp[0] = 19;
			temp[1] = 0;
		}else if (temF == 67) {
			temp[0] = 19;
			temp[1] = 1;
		}else if (temF == 68) {
			temp[0] = 20;
			temp[1] = 0;
		}else if (temF == 69) {
			temp[0] = 21;
			temp[1] = 0;
		}else if (temF == 70) {
			temp[0] = 21;
			temp[1] = 1;
		}else if (temF == 71) {
			temp[0] = 22;
			temp[1] = 0;
		}else if (temF == 72) {
			temp[0] = 22;
			temp[1] = 1;
		}else if (temF == 73) {
			temp[0] = 23;
			temp[1] = 0;
		}else if (temF == 74) {
			temp[0] = 23;
			temp[1] = 1;
		}else if (temF == 75) {
			temp[0] = 24;
			temp[1] = 0;
		}else if (temF == 76) {
			temp[0] = 24;
			temp[1] = 1;
		}else if (temF == 77) {
			temp[0] = 25;
			temp[1] = 0;
		}else if (temF == 78) {
			temp[0] = 26;
			temp[1] = 0;
		}else if (temF == 79) {
			temp[0] = 26;
			temp[1] = 1;
		}else if (temF == 80) {
			temp[0] = 27;
			temp[1] = 0;
		}else if (temF == 81) {
			temp[0] = 27;
			temp[1] = 1;
		}else if (temF == 82) {
			temp[0] = 28;
			temp[1] = 0;
		}else if (temF == 83) {
			temp[0] = 28;
			temp[1] = 1;
		}else if (temF == 84) {
			temp[0] = 29;
			temp[1] = 0;
		}else if (temF == 85) {
			temp[0] = 29;
			temp[1] = 1;
		}else if (temF == 86) {
			temp[0] = 30;
			temp[1] = 0;
		}else{
			temp[0] = 16;
			temp[1] = 0;
		}
		
		return temp;
	}
}
