/*
 * A mutable holder for one air conditioner's state, made only of int fields and their accessors. A
 * new instance holds 0 in every field until a setter runs, so a 0 may be a real reading or a value
 * never filled. Setters store exactly what they are given, with no range or mode check, and
 * getters return it unchanged. No field depends on another, so calls may come in any order. Writes
 * are plain and unsynchronized, so an instance updated on one thread and read on another needs the
 * caller's own locking.
 */
package com.zennora.smarthome.data;

import java.io.Serializable;

/**
 * State of one air conditioner (main or sub device), as last read from the device or as set by
 * the control screens. Every value is the int of its status column; see
 * {@link GreeAcFieldInfo#parseDataToAcInfo} for the column of each property. Kept in the
 * Serializable ManageDevice and SubDevice, so it is Serializable too.
 */
public class GreeDomesticDoAcInfo implements Serializable {

	/**
	 * Kept fixed so that objects serialized inside ManageDevice or SubDevice stay readable after
	 * fields are added or removed. A field missing from the stored form reads back as 0, and an
	 * extra stored field is ignored. Changing this number makes every earlier serialized instance
	 * fail with InvalidClassException. Any new field must also be serializable, or writing the
	 * holding device throws NotSerializableException.
	 */
	private static final long serialVersionUID = 2480162396421835713L;

	/**
	 * Every property below is a primitive int rather than Integer, so there is no null state and
	 * an absent value can only show up as 0.
	 */
	private int power; // Pow, 1 = on
	private int mode; // Mod
	private int tem; // SetTem
	private int temUn; // TemUn
	private int temRec; // TemRec
	private int add0_5; // Add0_5
	private int wind; // WdSpd
	private int mute; // Quiet
	private int turWind; // Tur
	private int sleep; // SwhSlp
	private int slpMod; // SlpMod
	private int energySaving; // SvSt
	private int saveGuid; // SaveGuid
	private int setEightTempHeat; // StHt
	private int light; // Lig
	private int health; // Health
	private int updownWind; // SwUpDn
	private int leftRightWind; // SwingLfRig
	private int dry; // Blo
	private int aeration; // Air
	private int dfltr; // Dfltr
	private int led; // Led
	private int emod; // Emod
	private int swhSw; // SwhSw
	private int dnPUDSwing; // DnPUDSwing
	private int dnPLLRSwing; // DnPLLRSwing
	private int dnPRLRSwing; // DnPRLRSwing
	private int uDFanPort; // UDFanPort
	/**
	 * pM and pM2P5 (further down) come from two different columns, PM and PM2P5, and are set and
	 * read separately; updating one never changes the other.
	 */
	private int pM; // PM
	private int wet; // Wet
	private int noiseSet; // NoiseSet
	private int coolNoise; // CoolNoise
	private int heatNoise; // HeatNoise
	private int purify; // Purify
	private int heatCoolType; // HeatCoolType
	private int getEr; // GetEr
	private int masSub; // MasSub
	/**
	 * The nine area fields are independent and have no array or index accessor, so code that walks
	 * all areas must call each of the nine getters or setters by name.
	 */
	private int envArea1St; // EnvArea1St
	private int envArea2St; // EnvArea2St
	private int envArea3St; // EnvArea3St
	private int envArea4St; // EnvArea4St
	private int envArea5St; // EnvArea5St
	private int envArea6St; // EnvArea6St
	private int envArea7St; // EnvArea7St
	private int envArea8St; // EnvArea8St
	private int envArea9St; // EnvArea9St
	private int fbidBloPer; // FbidBloPer
	private int pM2P5; // PM2P5
	private int temSen; // TemSen (shown as value - 40)
	private int airQ; // no status column fills it
	private int humSen; // no status column fills it
	private int wsetTmp; // WsetTmp (water heater)

	public int getPower() {
		return power;
	}

	/**
	 * Stores any int unchanged; only the value 1 is documented as on, so a test for on compares
	 * with 1.
	 */
	public void setPower(int power) {
		this.power = power;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getTem() {
		return tem;
	}

	/**
	 * The set temperature is stored raw, with no clamp or conversion, so a value outside the
	 * device's range is kept as given.
	 */
	public void setTem(int tem) {
		this.tem = tem;
	}

	public int getTemUn() {
		return temUn;
	}

	public void setTemUn(int temUn) {
		this.temUn = temUn;
	}

	public int getTemRec() {
		return temRec;
	}

	public void setTemRec(int temRec) {
		this.temRec = temRec;
	}

	public int getAdd0_5() {
		return add0_5;
	}

	public void setAdd0_5(int add0_5) {
		this.add0_5 = add0_5;
	}

	public int getWind() {
		return wind;
	}

	public void setWind(int wind) {
		this.wind = wind;
	}

	public int getMute() {
		return mute;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}

	public int getTurWind() {
		return turWind;
	}

	public void setTurWind(int turWind) {
		this.turWind = turWind;
	}

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public int getSlpMod() {
		return slpMod;
	}

	public void setSlpMod(int slpMod) {
		this.slpMod = slpMod;
	}

	public int getEnergySaving() {
		return energySaving;
	}

	public void setEnergySaving(int energySaving) {
		this.energySaving = energySaving;
	}

	public int getSaveGuid() {
		return saveGuid;
	}

	public void setSaveGuid(int saveGuid) {
		this.saveGuid = saveGuid;
	}

	public int getSetEightTempHeat() {
		return setEightTempHeat;
	}

	public void setSetEightTempHeat(int setEightTempHeat) {
		this.setEightTempHeat = setEightTempHeat;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getUpdownWind() {
		return updownWind;
	}

	public void setUpdownWind(int updownWind) {
		this.updownWind = updownWind;
	}

	public int getLeftRightWind() {
		return leftRightWind;
	}

	public void setLeftRightWind(int leftRightWind) {
		this.leftRightWind = leftRightWind;
	}

	public int getDry() {
		return dry;
	}

	public void setDry(int dry) {
		this.dry = dry;
	}

	public int getAeration() {
		return aeration;
	}

	public void setAeration(int aeration) {
		this.aeration = aeration;
	}

	public int getDfltr() {
		return dfltr;
	}

	public void setDfltr(int dfltr) {
		this.dfltr = dfltr;
	}

	public int getLed() {
		return led;
	}

	public void setLed(int led) {
		this.led = led;
	}

	public void setEmod(int emod) {
		this.emod = emod;
	}

	public void setSwhSw(int swhSw) {
		this.swhSw = swhSw;
	}

	public int getDnPUDSwing() {
		return dnPUDSwing;
	}

	/**
	 * The three DnP swing values are separate from updownWind and leftRightWind, so setting one
	 * leaves the others unchanged.
	 */
	public void setDnPUDSwing(int dnPUDSwing) {
		this.dnPUDSwing = dnPUDSwing;
	}

	public int getDnPLLRSwing() {
		return dnPLLRSwing;
	}

	public void setDnPLLRSwing(int dnPLLRSwing) {
		this.dnPLLRSwing = dnPLLRSwing;
	}

	public int getDnPRLRSwing() {
		return dnPRLRSwing;
	}

	public void setDnPRLRSwing(int dnPRLRSwing) {
		this.dnPRLRSwing = dnPRLRSwing;
	}

	public int getUDFanPort() {
		return uDFanPort;
	}

	public void setUDFanPort(int uDFanPort) {
		this.uDFanPort = uDFanPort;
	}

	public int getPM() {
		return pM;
	}

	public void setPM(int pM) {
		this.pM = pM;
	}

	public int getWet() {
		return wet;
	}

	public void setWet(int wet) {
		this.wet = wet;
	}

	public int getNoiseSet() {
		return noiseSet;
	}

	public void setNoiseSet(int noiseSet) {
		this.noiseSet = noiseSet;
	}

	public int getCoolNoise() {
		return coolNoise;
	}

	public void setCoolNoise(int coolNoise) {
		this.coolNoise = coolNoise;
	}

	public int getHeatNoise() {
		return heatNoise;
	}

	public void setHeatNoise(int heatNoise) {
		this.heatNoise = heatNoise;
	}

	public int getPurify() {
		return purify;
	}

	public void setPurify(int purify) {
		this.purify = purify;
	}

	public int getHeatCoolType() {
		return heatCoolType;
	}

	public void setHeatCoolType(int heatCoolType) {
		this.heatCoolType = heatCoolType;
	}

	public int getGetEr() {
		return getEr;
	}

	public void setGetEr(int getEr) {
		this.getEr = getEr;
	}

	public int getMasSub() {
		return masSub;
	}

	public void setMasSub(int masSub) {
		this.masSub = masSub;
	}

	public int getEnvArea1St() {
		return envArea1St;
	}

	public void setEnvArea1St(int envArea1St) {
		this.envArea1St = envArea1St;
	}

	public int getEnvArea2St() {
		return envArea2St;
	}

	public void setEnvArea2St(int envArea2St) {
		this.envArea2St = envArea2St;
	}

	public int getEnvArea3St() {
		return envArea3St;
	}

	public void setEnvArea3St(int envArea3St) {
		this.envArea3St = envArea3St;
	}

	public int getEnvArea4St() {
		return envArea4St;
	}

	public void setEnvArea4St(int envArea4St) {
		this.envArea4St = envArea4St;
	}

	public int getEnvArea5St() {
		return envArea5St;
	}

	public void setEnvArea5St(int envArea5St) {
		this.envArea5St = envArea5St;
	}

	public int getEnvArea6St() {
		return envArea6St;
	}

	public void setEnvArea6St(int envArea6St) {
		this.envArea6St = envArea6St;
	}

	public int getEnvArea7St() {
		return envArea7St;
	}

	public void setEnvArea7St(int envArea7St) {
		this.envArea7St = envArea7St;
	}

	public int getEnvArea8St() {
		return envArea8St;
	}

	public void setEnvArea8St(int envArea8St) {
		this.envArea8St = envArea8St;
	}

	public int getEnvArea9St() {
		return envArea9St;
	}

	public void setEnvArea9St(int envArea9St) {
		this.envArea9St = envArea9St;
	}

	public int getFbidBloPer() {
		return fbidBloPer;
	}

	public void setFbidBloPer(int fbidBloPer) {
		this.fbidBloPer = fbidBloPer;
	}

	public int getPM2P5() {
		return pM2P5;
	}

	public void setPM2P5(int pM2P5) {
		this.pM2P5 = pM2P5;
	}

	public int getTemSen() {
		return temSen;
	}

	/**
	 * Takes the raw column value, not the displayed one: by the field note a stored 65 is shown as
	 * 25 (65 - 40), and a new instance's 0 would show as -40.
	 */
	public void setTemSen(int temSen) {
		this.temSen = temSen;
	}

	public int getAirQ() {
		return airQ;
	}

	public int getHumSen() {
		return humSen;
	}

	public int getWsetTmp() {
		return wsetTmp;
	}

	/**
	 * wsetTmp is set only through this setter and is independent of tem, so changing the water
	 * heater value leaves the air conditioner set temperature untouched.
	 */
	public void setWsetTmp(int wsetTmp) {
		this.wsetTmp = wsetTmp;
	}
}
