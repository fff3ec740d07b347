package app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.activity.MainActivity;

/**
 * This base activity only handles uncaught exceptions.
 * If there's a crash, it opens MainActivity with the "crash" extra and exits.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The handler is process-wide and is replaced on every onCreate. It holds only the
        // application context, so no destroyed activity is kept or used to start MainActivity.
        Context appContext = getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            ErrorLogger.log(e, "BaseActivity1");
            Intent mainActivity = new Intent(appContext, MainActivity.class);
            mainActivity.putExtra("crash", true);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(mainActivity);

            System.exit(2);
        });


    }
}
