/*
 * Splash screen that shows a layout, waits half a second on the main looper, then reads the
 * onboarding flag from shared preferences. It opens the main screen if the flag is set or the
 * onboarding screen otherwise, and finishes itself either way.
 */
package com.elravan.fluidsynthhelloworld

import Data.GeneralData

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

class IntroActivity  : AppCompatActivity(){

    lateinit   var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        statusBarSetup()
        setContentView(R.layout.fragment_splash)

        // prefs must be set here, before the delayed callback reads it.
        prefs = getSharedPreferences(GeneralData.sharedPrefsName, MODE_PRIVATE)

        Handler(Looper.getMainLooper()).postDelayed( {


            readDataFromPreference()

        }, 500) // 500 milisec delay

    }


    fun readDataFromPreference() {

        // A missing key counts as false, so a first launch goes to onboarding.
        if(prefs.getBoolean(GeneralData.onBoardName, false) == true){
            goToActivity(MainActivity::class.java)
        }else {
            goToActivity(onBoardActivity::class.java)
        }
    }

    private fun statusBarSetup() {

        // Lets the window draw past the screen edges, under the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    fun goToActivity(classReference:Class<*>){

        startActivity(Intent(this,classReference))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Finishing removes the splash, so Back does not return to it.
        finish()
    }

}
