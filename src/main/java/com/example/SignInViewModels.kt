/*
 * Ties one ViewModelStore to a single uid: storeFor switches it to a new uid after clearing the
 * old one's view models, and end clears it only for the uid that owns it.
 */
package com.example

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore

/**
 * The main screens' view models of the signed-in user. Kept across configuration changes, cleared
 * when that sign-in ends, so the next one (of the same user or another) gets new ones.
 */
class SignInViewModels : ViewModel() {
    private var uid: String? = null
    private val store = ViewModelStore()

    fun storeFor(uid: String): ViewModelStore {
        if (uid != this.uid) end(this.uid)
        this.uid = uid
        return store
    }

    fun end(uid: String?) {
        // An end for an earlier uid is ignored. So in MainActivity it does not matter whether the
        // new sign-in's storeFor or the old composition's dispose runs first.
        if (uid != this.uid) return
        store.clear()
        this.uid = null
    }

    override fun onCleared() = store.clear()
}
