/*
 * Koin definition that creates a Ktor HttpClient on the OkHttp engine, resolving a Context from
 * the scope and passing it to HttpClientConfigurer for the cache location.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object HttpClientDefinition: (Scope, ParametersHolder) -> HttpClient {
    override fun invoke(scope: Scope, holder: ParametersHolder): HttpClient {
        val context = scope.get<Context>()
        return HttpClient(OkHttp, HttpClientConfigurer(context))
    }
}
