/*
 * Supplies the app-wide objects: the Application, its private preference file and one ApiHelper
 * built with Retrofit. The API client is singleton-scoped, so its base URL is read once, on first
 * request, and later changes to the override property do not reach it.
 */
package co.valmera.app.di.module;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import javax.inject.Singleton;

import co.valmera.app.data.network.ApiHelper;
import co.valmera.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory;
import co.valmera.gca.R;
import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class ApplicationModule {
    /** The setting that points the app at a server other than the one in R.string.server_url. */
    public static final String SERVER_URL_PROPERTY = "valmera.server.url";

    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    @Provides
    SharedPreferences providePreferences() {
        // Always the same named file; MODE_PRIVATE keeps it readable by this app only.
        return application.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    ApiHelper provideApiHelper() {
        // A set system property wins over the bundled resource. Retrofit rejects a base URL whose
        // path does not end in a slash.
        String url = System.getProperty(SERVER_URL_PROPERTY, application.getString(R.string.server_url));
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .build()
                .create(ApiHelper.class);
    }
}
