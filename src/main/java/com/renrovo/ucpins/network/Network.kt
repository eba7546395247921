/*
 * Aliases that let app code name Retrofit's call, callback and response types.
 */
package com.renrovo.ucpins.network

typealias Call<T> = retrofit2.Call<T>
typealias Callback<T> = retrofit2.Callback<T>
typealias Response<T> = retrofit2.Response<T>
