/**
* Constants used by a game
*/
public interface GameConstants 
{
	/**
	 * Interface fields are implicitly public static final and initialize in textual order; none of
	 * the init methods below reads another field, so that order carries no dependency.
	 */
	public static final byte[] frameLengths = initFrameLengths();

	/**
	 * Fourteen ints; 108 appears at both index 5 and index 7, so the values are not all distinct.
	 */
	public static final int[] hintStrings = {103,104,105,106,107,108,109,108,110,111,
        112, 113, 114, 115};

/**
 * Declared without modifiers, it is still public static final as an interface field: the reference
 * is fixed but its elements can be written. It holds 50 entries, the same length as levelIds and
 * frameLengths.
 */
static int[] timeLimits = {
        18,
        16,
        21,
        22,
        24,
        20,
        47,
        70,
        30,25,
        26,
        80,
        65,
        23,
        40,
        31,
        28,
        34,
        56,
        32,
        51,
        29,
        15,
        32,
        75,
        60,
        39,
        38,
        26,
        100,
        25,
        29,
        45,
        37,
        64,
        25,
        65,
        47,
        40,
        86,
        29,
        128,
        36,
        60,57,120,
        33,
        61,
        90,
        46};

	/**
	 * 50 entries in no sorted order (index 0 is 0x6800, index 1 is 0x4000), matching timeLimits in
	 * length.
	 */
	static int[] levelIds = { 0x6800,0x4000,0x4001,0x4002,0x4003,0x4004,0x5c02,0x4009,0x4005,
    0x4006,0x4007,0x4401,0x4405,0x4408,0x4409,0x6803,0x6804,0x6805,0x440a,0x4400,0x4402,0x6400,0x5c00,0x4403,0x4404,0x5000,0x6801,0x6000,0x6001,0x4406,0x5001,0x6002,0x5002,
    0x6003,0x6401,0x6004,0x4407,0x5c03,0x6005,0x4800,0x6802,0x4801,0x4802,0x4803,0x5c01,0x4804,0x4805,0x6402,
    0x6403,0x6404};

	/**
	 * Seven ids, the same count as colors and as each dimension of matrix.
	 */
	public static final int[] spriteIds = { 0x1c07, 0x1c08, 0x1c05, 0x1c03, 0x1c09, 0x1c04, 0x1c06 };
	
	public static final int[] paletteIds = {0x3806,0x3807,0x3808,0x3809};

	/**
	 * Five pairs, the same count as bonusCounts; in each pair the first value is larger, and both
	 * fall from {0x12, 0xC} to {0x8, 0x6}.
	 */
	static int[][] offsetPairs = { { 0x12, 0xC }, { 0x10, 0xB }, { 0xD, 0x9 }, { 0xA, 0x7 }, { 0x8, 0x6 } };
	/**
	 * sizes1 and sizes2 each hold three shorts and share the last value 0xC.
	 */
	static short[] sizes1 = {0x52,0x32,0xC};
	static short[] sizes2 = {0x3B,0x31,0xC};
	/** sine table for 0 to 90 degrees, scaled by 10000 */
	static short[] distances = initDistances();
	static int[][] screenModes = initScreenModes();
	static int[] bonusCounts = {3, 2, 1, 1, 1};
	/**
	 * 28 triples in four groups of seven. The second and third columns repeat the same seven pairs
	 * in every group, from 0x50,0x50 to 0x14,0x14. The first column differs per row and is not
	 * strictly ascending, since 0x7c precedes 0x7b.
	 */
	static int[][] entries = { 
		{0x66,0x50,0x50},{0x67,0x28,0x3C},{0x68,0x14,0x50},{0x6c,0x3c,0x14},{0x6d,0x28,0x28},
		{0x71,0x14,0x28},{0x72,0x14,0x14},{0x74,0x50,0x50},{0x75,0x28,0x3C},{0x76,0x14,0x50},
		{0x7c,0x3c,0x14},{0x7b,0x28,0x28},{0x7f,0x14,0x28},{0x80,0x14,0x14},{0x82,0x50,0x50},
		{0x83,0x28,0x3C},{0x84,0x14,0x50},{0x88,0x3c,0x14},{0x89,0x28,0x28},{0x8c,0x14,0x28},
		{0x8e,0x14,0x14},{0x90,0x50,0x50},{0x91,0x28,0x3C},{0x95,0x14,0x50},{0x98,0x3c,0x14},
		{0x97,0x28,0x28},{0x9b,0x14,0x28},{0x9c,0x14,0x14}};
	/**
	 * Symmetric 7 by 7 table: matrix[a][b] equals matrix[b][a], matrix[i][i] is i, and row and
	 * column 0 are all zero. For example, matrix[1][2] and matrix[2][1] are both 4.
	 */
	public static final int[][] matrix = initMatrix();
	/**
	 * Seven RGB values, so every entry of matrix, which ranges from 0 to 6, is a valid index here.
	 */
	public static final int[] colors = {0xDEDEDE,0xFF0000,0x00FF00,0x0000FF,0xFFFF00,0x08FFFF,0xFF00FF};

	/**
	* generates the staggered frame lengths
	* @return the frame lenghts
	*/
	static byte[] initFrameLengths()
	{
        		// Indices 10, 22, 32, 35, 43 and 46 are never assigned below and keep Java's
        		// default 0; the largest value is 10, at index 49.
        		byte frameLengths[] = new byte[50];
        		frameLengths[0] = 1;
        		frameLengths[1] = 1;
        		frameLengths[2] = 2;
		frameLengths[3] = 1;
        		frameLengths[4] = 2;
        		frameLengths[5] = 1;
        		frameLengths[6] = 1;
        		frameLengths[7] = 2;
        		frameLengths[8] = 2;
        		frameLengths[9] = 1;
        		frameLengths[11] = 1;
        		frameLengths[12] = 1;
        		frameLengths[13] = 1;
        		frameLengths[14] = 2;
        		frameLengths[15] = 1;
        		frameLengths[16] = 2;
        		frameLengths[17] = 2;
       		frameLengths[18] = 2;
        		frameLengths[19] = 1;
        		frameLengths[20] = 2;
        		frameLengths[21] = 1;
        		frameLengths[23] = 2;
        		frameLengths[24] = 1;
        		frameLengths[25] = 2;
        		frameLengths[26] = 3;
        		frameLengths[27] = 2;
        		frameLengths[28] = 2;
        		frameLengths[29] = 1;
        		frameLengths[30] = 2;
        		frameLengths[31] = 1;
        		frameLengths[33] = 2;
        		frameLengths[34] = 3;
        		frameLengths[36] = 2;
        		frameLengths[37] = 2;
        		frameLengths[38] = 1;
        		frameLengths[39] = 2;
        		frameLengths[40] = 1;
       		frameLengths[41] = 2;
        		frameLengths[42] = 1;
        		frameLengths[44] = 1;
        		frameLengths[45] = 4;
        		frameLengths[47] = 3;
        		frameLengths[48] = 2;
        		frameLengths[49] = 10;
        		return frameLengths;
    	}

	static short[] initDistances()
	{
        		// Index 0 is left at the default 0, which is the sine of zero, so only indices 1
        		// to 90 are assigned.
        		short distances[] = new short[91];
		distances[1] = 175;
		distances[2] = 349;
		distances[3] = 523;
		distances[4] = 698;
		distances[5] = 872;
		distances[6] = 1045;
		distances[7] = 1219;
		distances[8] = 1392;
		distances[9] = 1564;
		distances[10] = 1736;
		distances[11] = 1908;
		distances[12] = 2079;
		distances[13] = 2250;
		distances[14] = 2419;
		distances[15] = 2588;
		distances[16] = 2756;
		distances[17] = 2924;
		distances[18] = 3090;
		distances[19] = 3256;
		distances[20] = 3420;
		distances[21] = 3584;
		distances[22] = 3746;
		distances[23] = 3907;
		distances[24] = 4067;
		distances[25] = 4226;
		distances[26] = 4384;
		distances[27] = 4540;
		distances[28] = 4695;
		distances[29] = 4848;
		distances[30] = 5000;
		distances[31] = 5150;
		distances[32] = 5299;
		distances[33] = 5446;
		distances[34] = 5592;
		distances[35] = 5736;
		distances[36] = 5878;
		distances[37] = 6018;
		distances[38] = 6157;
		distances[39] = 6293;
		distances[40] = 6428;
		distances[41] = 6561;
		distances[42] = 6691;
		distances[43] = 6820;
		distances[44] = 6947;
		distances[45] = 7071;
		distances[46] = 7193;
		distances[47] = 7314;
		distances[48] = 7431;
		distances[49] = 7547;
		distances[50] = 7660;
		distances[51] = 7771;
		distances[52] = 7880;
		distances[53] = 7986;
		distances[54] = 8090;
		distances[55] = 8192;
		distances[56] = 8290;
		distances[57] = 8387;
		distances[58] = 8480;
		distances[59] = 8572;
		distances[60] = 8660;
		distances[61] = 8746;
		distances[62] = 8829;
		distances[63] = 8910;
		distances[64] = 8988;
		distances[65] = 9063;
		distances[66] = 9135;
		distances[67] = 9205;
		distances[68] = 9272;
		distances[69] = 9336;
		distances[70] = 9397;
		distances[71] = 9455;
		distances[72] = 9511;
		distances[73] = 9563;
		distances[74] = 9613;
		distances[75] = 9659;
		distances[76] = 9703;
		distances[77] = 9744;
		distances[78] = 9781;
		distances[79] = 9816;
		distances[80] = 9848;
		distances[81] = 9877;
		distances[82] = 9903;
		distances[83] = 9925;
		distances[84] = 9945;
		distances[85] = 9962;
		distances[86] = 9976;
		distances[87] = 9986;
		distances[88] = 9994;
		distances[89] = 9998;
		distances[90] = 10000;
		return distances;
    		}

    	/**
 	* gets the modes
     	*
     	* @return the modes
     	*/
    	static int[][] initScreenModes() 
	{
       	 			// Row 0 has 240 and 320 in its third and fourth slots. In rows 1 to 5 those
       	 			// two slots are equal and shrink from 0xcb to 0x22, while the first, second
       	 			// and fifth values grow.
       	 			int[][] screenModes = new int[6][];
   	screenModes[0] = new int[]{0, 0, 240, 320, 4424300 };
	screenModes[1] = new int[]{0x10, 0x32, 0xcb, 0xcb, 5607296 };
	screenModes[2] = new int[]{0x2a, 0x49, 0x9a, 0x9a, 6067593 };
       	screenModes[3] = new int[]{0x3f, 0x5d, 0x6f, 0x6f, 6791317 };
       	screenModes[4] = new int[]{0x53, 0x72, 0x47, 0x47, 8041127 };
       	screenModes[5] = new int[]{0x67, 0x85, 0x22, 0x22, 10211531 };
        return screenModes;
    	}

	static int[][] initMatrix()
	{
        		// Each row is a separate array, so writing one entry does not update its mirrored
        		// entry; both must be changed to keep the table symmetric.
        		int[][] matrix = new int[7][];
        		matrix[0] = new int[] {0, 0, 0, 0, 0, 0, 0};
        		matrix[1] = new int[] {0, 1, 4, 6, 4, 0, 6};
        		matrix[2] = new int[] {0, 4, 2, 5, 4, 5, 0};
        		matrix[3] = new int[] {0, 6, 5, 3, 0, 5, 6};
        		matrix[4] = new int[] {0, 4, 4, 0, 4, 0, 0};
        		matrix[5] = new int[] {0, 0, 5, 5, 0, 5, 0};
        		matrix[6] = new int[] {0, 6, 0, 6, 0, 0, 6};
        		return matrix;
    	}
}
