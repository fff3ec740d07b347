/*
 * Declares one Retrofit GET call that sends a version code as a query parameter.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppInfoApi {

    @GET(value = "cam_viewer_app_info.php?")
    Call<String> fetchAppInfo(
            @Query("version_code") String versionCode
    );
}
