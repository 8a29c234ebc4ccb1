/*
 * Helpers shared by the live-room tests: login waits until a fresh LoginViewModel reports success,
 * viewModel returns the activity's LivePlayViewModel, and chat reads the message list's rows as
 * text.
 */
package com.ixvolio.mallsdk.live

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.example.ExampleHostApp
import com.ixvolio.mallsdk.example.waitUntil
import com.ixvolio.mallsdk.login.LoginViewModel

/** What the live room's tests share: logging in by a host's user code, the room's view model, its chat lines. */
fun login(code: String = ExampleHostApp.USER_CODE) {
    val viewModel = LoginViewModel()
    viewModel.loginByUserCode(code)
    waitUntil { viewModel.loginSuccess.value == true }
}

/**
 * The activity is the owner, so a LivePlayViewModel already stored for it is returned rather than
 * a new one.
 */
fun viewModel(activity: FragmentActivity) =
    ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory()).get(LivePlayViewModel::class.java)

/** The chat's lines as its rows show them (none before the room's interaction layer is inflated). */
fun chat(activity: Activity): List<String> {
    val list = activity.findViewById<RecyclerView>(R.id.msg_list) ?: return emptyList()
    val adapter = list.adapter!!
    return (0 until adapter.itemCount).map { position ->
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        (holder.itemView as? TextView ?: holder.itemView.findViewById(R.id.content)).text.toString()
    }
}
