/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "fenvaro.co.kr.bh.changmyeong_tkd.permission.C2D_MESSAGE";
    }
}
