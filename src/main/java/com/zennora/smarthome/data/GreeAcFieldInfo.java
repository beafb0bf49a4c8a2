package com.zennora.smarthome.data;

import java.util.List;

/**
 * Names of the air conditioner columns: the "cols" of a status query and the "opt" of a control
 * command. Each constant holds its own name, which is the name sent to the device.
 */
public class GreeAcFieldInfo {

	/** Air conditioner status and control columns. */
	public static final String Pow = "Pow";
	public static final String Mod = "Mod";
	public static final String SetTem = "SetTem";
	public static final String TemUn = "TemUn";
	public static final String TemRec = "TemRec";
	public static final String Add0_5 = "Add0_5";
	public static final String WdSpd = "WdSpd";
	public static final String Quiet = "Quiet";
	public static final String Tur = "Tur";
	public static final String Air = "Air";
	public static final String Blo = "Blo";
	public static final String Health = "Health";
	public static final String SwhSlp = "SwhSlp";
	public static final String SlpMod = "SlpMod";
	public static final String SvSt = "SvSt";
	public static final String SaveGuid = "SaveGuid";
	public static final String Lig = "Lig";
	public static final String Led = "Led";
	public static final String StHt = "StHt";
	public static final String SwUpDn = "SwUpDn";
	public static final String SwingLfRig = "SwingLfRig";
	public static final String SwhSw = "SwhSw";
	public static final String Dfltr = "Dfltr";
	public static final String Emod = "Emod";
	public static final String HeatCoolType = "HeatCoolType";
	public static final String GetEr = "GetEr";
	public static final String MasSub = "MasSub";
	public static final String MasIDUMod = "MasIDUMod";
	public static final String HeatSvStTemMax = "HeatSvStTemMax";
	public static final String HumiSvStTemMin = "HumiSvStTemMin";
	public static final String CoolSvStTemMin = "CoolSvStTemMin";

	/** Columns of the mid 10002 screens (noise, humidity, areas, room size, sleep curve). */
	public static final String NoiseSet = "NoiseSet";
	public static final String CoolNoise = "CoolNoise";
	public static final String HeatNoise = "HeatNoise";
	public static final String Purify = "Purify";
	public static final String Wet = "Wet";
	public static final String FbidBloPer = "FbidBloPer";
	public static final String EnvArea1St = "EnvArea1St";
	public static final String EnvArea2St = "EnvArea2St";
	public static final String EnvArea3St = "EnvArea3St";
	public static final String EnvArea4St = "EnvArea4St";
	public static final String EnvArea5St = "EnvArea5St";
	public static final String EnvArea6St = "EnvArea6St";
	public static final String EnvArea7St = "EnvArea7St";
	public static final String EnvArea8St = "EnvArea8St";
	public static final String EnvArea9St = "EnvArea9St";
	public static final String ACStupPos = "ACStupPos";
	public static final String RoomLen = "RoomLen";
	public static final String RoomWid = "RoomWid";
	public static final String RoomHigh = "RoomHigh";
	public static final String DIYGra1Tm1TemL = "DIYGra1Tm1TemL";
	public static final String DIYGra1Tm1TemH = "DIYGra1Tm1TemH";
	public static final String DIYGra1Tm2TemL = "DIYGra1Tm2TemL";
	public static final String DIYGra1Tm2TemH = "DIYGra1Tm2TemH";
	public static final String DIYGra1Tm3TemL = "DIYGra1Tm3TemL";
	public static final String DIYGra1Tm3TemH = "DIYGra1Tm3TemH";
	public static final String DIYGra1Tm4TemL = "DIYGra1Tm4TemL";
	public static final String DIYGra1Tm4TemH = "DIYGra1Tm4TemH";
	public static final String DIYGra1Tm5TemL = "DIYGra1Tm5TemL";
	public static final String DIYGra1Tm5TemH = "DIYGra1Tm5TemH";
	public static final String DIYGra1Tm6TemL = "DIYGra1Tm6TemL";
	public static final String DIYGra1Tm6TemH = "DIYGra1Tm6TemH";
	public static final String DIYGra1Tm7TemL = "DIYGra1Tm7TemL";
	public static final String DIYGra1Tm7TemH = "DIYGra1Tm7TemH";
	public static final String DIYGra1Tm8TemL = "DIYGra1Tm8TemL";
	public static final String DIYGra1Tm8TemH = "DIYGra1Tm8TemH";

	/** Columns of the mid 10003 screens (sweep, PM2.5, sensor temperature). */
	public static final String UDFanPort = "UDFanPort";
	public static final String PM2P5 = "PM2P5";
	public static final String TemSen = "TemSen";
	public static final String PM = "PM";
	public static final String DnPUDSwing = "DnPUDSwing";
	public static final String DnPLLRSwing = "DnPLLRSwing";
	public static final String DnPRLRSwing = "DnPRLRSwing";

	/** Water heater columns. */
	public static final String Wmod = "Wmod";
	public static final String WsetTmp = "WsetTmp";
	public static final String WsenTmpH = "WsenTmpH";
	public static final String WsenTmpM = "WsenTmpM";
	public static final String WsenTmpL = "WsenTmpL";
	public static final String WatTmp = "WatTmp";
	public static final String WstpH = "WstpH";
	public static final String WstpSv = "WstpSv";
	public static final String WschOn = "WschOn";
	public static final String WschOnMin = "WschOnMin";
	public static final String WschOff = "WschOff";
	public static final String WschOffMin = "WschOffMin";
	public static final String Wtmr1 = "Wtmr1";
	public static final String WsenNub = "WsenNub";
	public static final String Werr = "Werr";

	/** Device columns: lock flag, name, firmware version, dispatch host name. */
	public static final String deviceLock = "deviceLock";
	public static final String deviceName = "deviceName";
	public static final String deviceVersion = "deviceVersion";
	public static final String host = "host";

	/**
	 * Copies the values of a status reply into an info object. cols and dat are parallel: dat[i]
	 * is the value of cols[i]. A column with a property in {@link GreeDomesticDoAcInfo} sets that
	 * property; other columns (device name, host, the other water heater columns and so on) are
	 * skipped.
	 * Values may come as Integer, Long, Double or numeric String, depending on the JSON parser.
	 * 
	 * @param cols
	 *            column names of the reply
	 * @param dat
	 *            values of the reply, in the order of cols
	 * @param into
	 *            the object to update; null gives a new one
	 * @return into, or the new object
	 */
	public static GreeDomesticDoAcInfo parseDataToAcInfo(List<String> cols, List<?> dat,
			GreeDomesticDoAcInfo into) {
		GreeDomesticDoAcInfo info = into == null ? new GreeDomesticDoAcInfo() : into;
		int count = Math.min(cols.size(), dat.size());
		for (int i = 0; i < count; i++) {
			String col = cols.get(i);
			Object value = dat.get(i);
			if (col == null || value == null) {
				continue;
			}
			switch (col) {
			case Pow:
				info.setPower(toInt(value));
				break;
			case Mod:
				info.setMode(toInt(value));
				break;
			case SetTem:
				info.setTem(toInt(value));
				break;
			case TemUn:
				info.setTemUn(toInt(value));
				break;
			case TemRec:
				info.setTemRec(toInt(value));
				break;
			case Add0_5:
				info.setAdd0_5(toInt(value));
				break;
			case WdSpd:
				info.setWind(toInt(value));
				break;
			case Quiet:
				info.setMute(toInt(value));
				break;
			case Tur:
				info.setTurWind(toInt(value));
				break;
			case SwhSlp:
				info.setSleep(toInt(value));
				break;
			case SlpMod:
				info.setSlpMod(toInt(value));
				break;
			case SvSt:
				info.setEnergySaving(toInt(value));
				break;
			case SaveGuid:
				info.setSaveGuid(toInt(value));
				break;
			case StHt:
				info.setSetEightTempHeat(toInt(value));
				break;
			case Lig:
				info.setLight(toInt(value));
				break;
			case Health:
				info.setHealth(toInt(value));
				break;
			case SwUpDn:
				info.setUpdownWind(toInt(value));
				break;
			case SwingLfRig:
				info.setLeftRightWind(toInt(value));
				break;
			case Blo:
				info.setDry(toInt(value));
				break;
			case Air:
				info.setAeration(toInt(value));
				break;
			case Dfltr:
				info.setDfltr(toInt(value));
				break;
			case Led:
				info.setLed(toInt(value));
				break;
			case Emod:
				info.setEmod(toInt(value));
				break;
			case SwhSw:
				info.setSwhSw(toInt(value));
				break;
			case HeatCoolType:
				info.setHeatCoolType(toInt(value));
				break;
			case GetEr:
				info.setGetEr(toInt(value));
				break;
			case MasSub:
				info.setMasSub(toInt(value));
				break;
			case NoiseSet:
				info.setNoiseSet(toInt(value));
				break;
			case CoolNoise:
				info.setCoolNoise(toInt(value));
				break;
			case HeatNoise:
				info.setHeatNoise(toInt(value));
				break;
			case Purify:
				info.setPurify(toInt(value));
				break;
			case Wet:
				info.setWet(toInt(value));
				break;
			case FbidBloPer:
				info.setFbidBloPer(toInt(value));
				break;
			case EnvArea1St:
				info.setEnvArea1St(toInt(value));
				break;
			case EnvArea2St:
				info.setEnvArea2St(toInt(value));
				break;
			case EnvArea3St:
				info.setEnvArea3St(toInt(value));
				break;
			case EnvArea4St:
				info.setEnvArea4St(toInt(value));
				break;
			case EnvArea5St:
				info.setEnvArea5St(toInt(value));
				break;
			case EnvArea6St:
				info.setEnvArea6St(toInt(value));
				break;
			case EnvArea7St:
				info.setEnvArea7St(toInt(value));
				break;
			case EnvArea8St:
				info.setEnvArea8St(toInt(value));
				break;
			case EnvArea9St:
				info.setEnvArea9St(toInt(value));
				break;
			case UDFanPort:
				info.setUDFanPort(toInt(value));
				break;
			case PM2P5:
				info.setPM2P5(toInt(value));
				break;
			case TemSen:
				info.setTemSen(toInt(value));
				break;
			case PM:
				info.setPM(toInt(value));
				break;
			case DnPUDSwing:
				info.setDnPUDSwing(toInt(value));
				break;
			case DnPLLRSwing:
				info.setDnPLLRSwing(toInt(value));
				break;
			case DnPRLRSwing:
				info.setDnPRLRSwing(toInt(value));
				break;
			case WsetTmp:
				info.setWsetTmp(toInt(value));
				break;
			default:
				break;
			}
		}
		return info;
	}

	/**
	 * Number values give their int value, any other value is read as a decimal integer string.
	 */
	static int toInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString().trim());
	}
}
