/*
 * Declares ModeListener, a package-private mode-change callback with integer constants MODE_0 to
 * MODE_4.
 */
package com.jalsatec.oleddisplay;

public class OledDisplayContract {
    interface ModeListener{
        int MODE_0 =0 ;
        int MODE_1 =1 ;
        int MODE_2 =2 ;
        int MODE_3 =3 ;
        int MODE_4 =4 ;

        void onModeChanged(int mode);
    }
}
