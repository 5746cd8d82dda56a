/*
 * Computes a 16-bit CRC over a byte array, feeding each byte most significant bit first into
 * polynomial 0x1021 from an initial value of 0, and returns the result as a signed short. main
 * fills a fixed 209-byte array and prints its checksum.
 */
package com.lorvazo.android.util;

public class Crc {
    public static short callCrc(byte[] pbytbuf){
        // The register starts at 0 and gets no final XOR; a caller who needs the unsigned value
        // must mask the short with 0xFFFF.
        short wcrc = 0x0000;
        int nbtc = 0;

        nbtc = pbytbuf.length;
        int i = 0;
        // Runs once per byte; an empty array returns 0 and a null array throws
        // NullPointerException.
        while (--nbtc >= 0){
            // The byte is sign-extended before the shift, but the short cast keeps only its eight
            // bits in the high half, so -1 becomes 0xFF00.
            wcrc ^= (short)(pbytbuf[i++] << 8);
            int j = 8;
            // The pre-decrement do-while runs exactly eight times, once per bit. Worked example:
            // the single byte 0x01 gives 0x0100, seven plain shifts reach 0x8000, and the eighth
            // shifts out that top bit and XORs in 0x1021, so the result is 0x1021.
            do {
                // wcrc widens with its sign, so a set bit 15 makes the AND equal 0x8000, which is
                // positive.
                if ((wcrc & 0x8000) > 0){
                    // The short cast drops the bit carried into position 16 by the shift.
                    wcrc = (short)((wcrc << 1) ^ 0x1021);
                }else {
                    wcrc = (short)(wcrc << 1);
                }
            } while (--j > 0);
        }
        return wcrc;
    }


    public static void main(String[] args) {
        // Only the listed indices are set; every other byte of the 209, including indices 206 to
        // 208, stays 0.
        byte[] data=new byte[209];
        data[0]=26;
        data[1]=38;
        data[3]=1;
        data[4]=8;
        data[9]=13;
        data[13]=-60;
        data[15]=2;
        data[17]=85;
        data[18]=50;
        data[19]=1;
        data[21]=49;
        data[22]=2;
        data[23]=95;
        data[24]=-89;
        data[25]=23;
        data[31]=4;
        data[32]=17;
        data[33]=9;
        data[34]=40;
        data[35]=16;
        data[36]=56;
        data[37]=71;
        data[38]=2;
        data[39]=49;
        data[40]=51;
        data[41]=4;
        data[42]=-73;
        data[43]=-25;
        data[44]=-72;
        data[45]=-15;
        data[46]=51;
        data[47]=51;
        data[48]=53;
        data[49]=54;
        data[50]=-70;
        data[51]=-59;
        data[52]=32;
        data[53]=71;
        data[54]=117;
        data[55]=111;
        data[56]=115;
        data[57]=104;
        data[58]=111;
        data[59]=117;
        data[60]=106;
        data[61]=105;
        data[62]=110;
        data[63]=103;
        data[64]=32;
        data[65]=82;
        data[66]=100;
        data[67]=44;
        data[68]=32;
        data[69]=80;
        data[70]=117;
        data[71]=100;
        data[72]=111;
        data[73]=110;
        data[74]=103;
        data[75]=32;
        data[76]=88;
        data[77]=105;
        data[78]=110;
        data[79]=113;
        data[80]=117;
        data[81]=44;
        data[82]=32;
        data[83]=83;
        data[84]=104;
        data[85]=97;
        data[86]=110;
        data[87]=103;
        data[88]=104;
        data[89]=97;
        data[90]=105;
        data[91]=44;
        data[92]=32;
        data[93]=67;
        data[94]=104;
        data[95]=105;
        data[96]=110;
        data[97]=97;
        data[98]=64;
        data[99]=-48;
        data[100]=27;
        data[101]=1;
        data[102]=-64;
        data[103]=-55;
        data[104]=83;
        data[105]=4;
        data[106]=17;
        data[107]=9;
        data[108]=40;
        data[109]=16;
        data[110]=57;
        data[111]=89;
        data[112]=6;
        data[113]=-76;
        data[114]=-45;
        data[115]=-73;
        data[116]=-76;
        data[117]=-74;
        data[118]=-8;
        data[119]=1;
        data[123]=81;
        data[124]=-89;
        data[125]=23;
        data[131]=4;
        data[132]=17;
        data[133]=9;
        data[134]=40;
        data[135]=16;
        data[136]=21;
        data[137]=8;
        data[138]=6;
        data[139]=50;
        data[140]=54;
        data[141]=54;
        data[142]=53;
        data[143]=52;
        data[144]=49;
        data[145]=6;
        data[146]=-73;
        data[147]=-94;
        data[148]=-70;
        data[149]=-57;
        data[150]=-70;
        data[151]=-57;
        data[152]=31;
        data[153]=-42;
        data[154]=-48;
        data[155]=-71;
        data[156]=-6;
        data[157]=-55;
        data[158]=-49;
        data[159]=-70;
        data[160]=-93;
        data[161]=-54;
        data[162]=-48;
        data[163]=-58;
        data[164]=-42;
        data[165]=-74;
        data[166]=-85;
        data[167]=-48;
        data[168]=-62;
        data[169]=-57;
        data[170]=-8;
        data[171]=-71;
        data[172]=-7;
        data[173]=-54;
        data[174]=-40;
        data[175]=-66;
        data[176]=-76;
        data[177]=-62;
        data[178]=-73;
        data[179]=51;
        data[180]=53;
        data[181]=54;
        data[182]=-70;
        data[183]=-59;
        data[184]=64;
        data[185]=-48;
        data[186]=27;
        data[187]=1;
        data[188]=-64;
        data[189]=-55;
        data[190]=83;
        data[191]=4;
        data[192]=17;
        data[193]=9;
        data[194]=40;
        data[195]=16;
        data[196]=22;
        data[197]=49;
        data[198]=6;
        data[199]=-93;
        data[200]=-84;
        data[201]=-75;
        data[202]=-40;
        data[203]=-73;
        data[204]=-67;
        data[205]=1;
        // println shows the short in signed decimal, so a CRC above 0x7FFF prints as a negative
        // number.
        System.out.println(Crc.callCrc(data));

    }
}
