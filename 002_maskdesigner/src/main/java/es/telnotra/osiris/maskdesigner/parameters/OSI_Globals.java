/*
 * Groups named numeric constants as implicitly public static final interface fields. Classes that
 * implement or reference OSI_Globals can use them without qualification.
 */
package es.telnotra.osiris.maskdesigner.parameters;

public interface OSI_Globals
{
	static final double STMM_CONST1 = 64.328;
	static final double STMM_CONST2 = 29498.1;
	static final int STMM_CONST3 = 146;
	static final double STMM_CONST4 = 255.4;
	static final int STMM_CONST5 = 41;
	static final double STMM_CONST6 = 1.049;
	static final double STMM_CONST7 = 0.0157;
	static final double STMM_CONST8 = 720.883;
	static final double STMM_CONST9 = 0.003661;
	static final double STMM_CONST10 = 0.0624;
	static final double STMM_CONST11 = 0.00068;
	static final double STMM_CONST12 = 0.003661;
	static final double STMM_CONST13 = 206265;
	/**
	 * An int, so it holds only the whole-number part of the value named J2000.
	 */
	static final int    STMM_J2000 = 2451545;
	static final double STMM_MINUTES = 60.0;
	static final double STMM_HOURS = 24.0;

}
