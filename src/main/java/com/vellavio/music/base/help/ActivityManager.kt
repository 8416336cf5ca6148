/*
 * Keeps one process-wide list of activities in insertion order, treating the last entry as the
 * top. Activities can be finished singly, by exact class, from the top, or all at once. The single
 * instance is reached through the companion's instance, and the list itself is built on first
 * access. Entries come in only through addStack; removeStack and the companion's finish methods
 * take them out, but finishing from the top or finishing the others leaves entries in place.
 */
package com.vellavio.music.base.help

import android.app.Activity

/**
 * activity管理
 */
class ActivityManager {
    /**
     * Ordered from oldest to newest; addStack does not check for duplicates, so an activity can
     * appear more than once.
     */
    private val activates: MutableList<Activity> by lazy { ArrayList<Activity>() }

    fun addStack(activity: Activity) {
        this.activates.add(activity)
    }

    /**
     * remove drops only the first matching occurrence.
     */
    fun removeStack(activity: Activity) {
        if (activates.contains(activity)) {
            activates.remove(activity)
        }
    }

    /**
     * Needs at least one entry: on an empty list the index is -1 and the call throws
     * IndexOutOfBoundsException.
     */
    fun getTopTaskActivity(): Activity {
        val size = this.activates.size
        return this.activates[size - 1]
    }

    fun getSecondTaskActivity(): Activity? {
        // With entries [A, B, C] this returns B; with one entry or none it returns null.
        return if (this.activates.size <= 1) null else this.activates[this.activates.size - 2]
    }

    fun finishTopActivity(num: Int) {
        if (this.activates.isEmpty()) return

        // Counts down from the top, the newest entries; each leaves the list at its onDestroy. With 5
        // entries and num = 2, the last two are finished.
        for (i in 0 until Math.min(num, activates.size)) {
            this.activates[activates.size - 1 - i].finish()
        }
    }

    /**
     * The entry is removed before finish is called, so it leaves the list before onDestroy runs.
     */
    fun finishActivity(activity: Activity) {
        if (activates.contains(activity)) {
            activates.remove(activity)
            activity.finish()
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter the stack
     * itself.
     */
    fun getActivitys():MutableList<Activity>{
        return activates
    }

    /**
     * filter builds a new list first, so removing entries inside the loop does not disturb the
     * iteration. The class must match exactly, so subclasses of cls are not finished.
     */
    fun finishActivity(cls: Class<out Activity>) {
        activates.filter { it.javaClass == cls}.forEach { activity->
            finishActivity(activity) }
    }



    /**
     * The holder is initialised on first access to instance, and the JVM's class initialisation
     * makes that happen once.
     */
    private object Holder {
        internal val INSTANCE = ActivityManager()
    }

    companion object {

        val instance: ActivityManager
            get() {
                return Holder.INSTANCE
            }

        val activitySize: Int
            get() {
                return instance.activates.size
            }

        /**
         * Every entry is finished and the list is then cleared at once, so entries are gone before
         * their onDestroy runs.
         */
        fun finishAll() {
            instance.activates.forEach { activity -> activity.finish() }
            instance.activates.clear()
        }

        fun finishActivity(activity: Activity) {
            if (instance.activates.contains(activity)) {
                instance.activates.remove(activity)
                activity.finish()
            }
        }

        /**
         * Finishes every other entry but leaves all of them in the list. The comparison uses
         * equals, so duplicates of the given activity are kept.
         */
        fun finishOtherActivity(activity: Activity) {

            instance.activates.forEach { other -> if (other != activity) other.finish() }

        }

        /**
         * Behaves like the member version but accepts any Class; each match goes through the
         * companion's finishActivity.
         */
        fun finishActivity(cls: Class<*>) {

            instance.activates.filter { it.javaClass == cls }.forEach { activity -> finishActivity(activity) }

        }
    }


}
