/*
 * Fragment base whose context throws when detached and which builds a fresh ApiService from it on
 * each call.
 */
package com.renrovo.ucpins.frag

import android.app.Fragment
import android.content.Context
import com.renrovo.ucpins.api.ApiService

open class BaseFragment : Fragment() {
    fun requireContext(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context.")

    fun apiService(): ApiService = ApiService.create(requireContext())
}
