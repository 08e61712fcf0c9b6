/*
 * Onboarding screen that binds a button and a Lottie view and starts the animation. When the
 * button is pressed, it stores the onboarding flag in shared preferences and then opens the main
 * screen. The splash screen reads this same flag to skip onboarding on later launches.
 */
package com.elravan.fluidsynthhelloworld

import Data.GeneralData

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView

class onBoardActivity : AppCompatActivity() {

    lateinit var btnGotIt : Button
    lateinit var animation:LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_activity)


        // init must run before setListener and playAnimation, since both use the lateinit views.
        init()
        statusBarSetup()
        setListener()

        animation.playAnimation();


    }


    fun init(){
        btnGotIt = findViewById(R.id.btn_gotit)
        animation  = findViewById(R.id.lottie_swipe)
    }

    private fun statusBarSetup() {

        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }
    fun setListener(){
        btnGotIt.setOnClickListener {
            // The flag is written before leaving, so the next launch can skip this screen.
            writeToPreference()
            goToMainActivity()
        }
    }


    fun goToMainActivity(transition:Boolean = true){
        startActivity(Intent(this,MainActivity::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Finishing keeps the onboarding screen off the back stack.
        finish()
    }

    fun writeToPreference(){
        // Uses the same file name and key that IntroActivity reads.
        val SharedPref = getSharedPreferences(GeneralData.sharedPrefsName, MODE_PRIVATE)

        SharedPref.apply {
            val editor = edit()
            editor.putBoolean(GeneralData.onBoardName, true)
            editor.apply()
            editor.commit()
        }
    }


}
