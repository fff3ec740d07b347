package app.api;

import i.b_2;
import i.d0.d_2;
import i.d0.p;

public interface AppInfoApi {

    /**
     * The id argument is bound under the name version_code.
     */
    @d_2(value = "cam_viewer_app_info.php?")
    b_2<String> fetchAppInfo(
            @p("version_code") String id
    );
}
