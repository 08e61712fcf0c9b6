package com.elravan.fluidsynthhelloworld

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import DorreNor.BoxView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.time.Duration

/**
 * The README's start command, not a test: Robolectric stands in for the phone. It launches the app
 * from the launcher intent, as a phone's launcher does, prints each screen that opens, and then
 * does each step of -Dsteps in turn: a view id is tapped, a number waits that many milliseconds.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    private val app = RuntimeEnvironment.getApplication()
    private val open = ArrayList<ActivityController<out Activity>>()

    @Test
    fun start() {
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        for (step in System.getProperty("steps", "").split(',').filter { it.isNotBlank() }) {
            println("> $step")
            if (step.all(Char::isDigit)) {
                Thread.sleep(step.toLong())
            } else {
                val screen = open.last().get()
                screen.findViewById<View>(screen.resources.getIdentifier(step, "id", app.packageName)).performClick()
            }
            settle()
        }
        open.reversed().forEach { it.pause().stop().destroy() }
    }

    private fun open(intent: Intent) {
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // A phone's window manager gives the new window focus; Robolectric leaves that to its caller.
        open.add(Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true))
        println("== ${screen.simpleName}")
        settle()
    }

    /** Runs the main looper a second on, prints the top screen, closes those that finished and opens those started. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        show(open.last().get().findViewById(android.R.id.content), "  ")
        open.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); open.remove(it) }
        shadowOf(app).nextStartedActivity?.let(::open)
    }

    private fun show(view: View, indent: String) {
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = if (view is TextView) " \"${view.text}\"" else if (view is BoxView) " \"${view.noteBox.name}\"" else ""
        println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
