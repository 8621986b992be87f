/*
 * Sets the OkHttp client builder to follow HTTP redirects automatically.
 */
package fi.lanrovia.hbx.api.app.di

import okhttp3.OkHttpClient

object FollowRedirectsConfigurer : (OkHttpClient.Builder) -> Unit {
    override fun invoke(config: OkHttpClient.Builder) {
        config.followRedirects(true)
    }
}
