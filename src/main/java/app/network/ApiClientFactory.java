package app.network;

import android.app.Activity;
import android.content.Context;

import com.nazhino.camicviewer.R;

import d.d.d.c0.o;
import d.d.d.j;
import app.api.AppInfoApi;

import g.a0;
import g.k0.f.f_2;
import g.t;
import g.u;
import g.x;

import i.b0;
import i.y;
import i.z;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Builds an AppInfoApi proxy for the base URL in the users_base_url string resource, with a
 * 30-second timeout and JSON headers on every request.
 */
public class ApiClientFactory {
    public Context context;
    public Activity activity;

    public ApiClientFactory(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    public AppInfoApi createApi() {
        // This value must end in '/', otherwise the path check below throws
        // IllegalArgumentException.
        String usersBaseUrl = context.getResources().getString(R.string.users_base_url);

        x client;
        try {
            //================================== Set client builder
            x.b_2 clientBuilder = new x.b_2();

            clientBuilder.o_2 = new ApiHostnameVerifier(this);

            clientBuilder.y = g.k0.c_2.d("timeout", 30, TimeUnit.SECONDS);

            // Set headers
            u headerInterceptor = chain -> {
                a0 request = ((f_2) chain).f;
                if (request == null) {
                    throw null;
                } else {
                    a0.a_2 aBuilder = new a0.a_2(request);
                    // Every outgoing request gets these two JSON headers before it continues down
                    // the chain.
                    aBuilder.c.a("Accept", "application/json");
                    aBuilder.c.a("Content-Type", "application/json");
                    a0 aRequest = aBuilder.a();
                    f_2 realChain = (f_2) chain;
                    // Continues the chain with the rewritten request and passes the chain's other
                    // state through unchanged.
                    return realChain.b(aRequest, realChain.b, realChain.c, realChain.d_5);
                }
            };

            clientBuilder.e.add(headerInterceptor);

            client = new x(clientBuilder);
        }catch (Exception exception){
            // Any failure while building the client surfaces as an unchecked exception, so
            // createApi declares no checked exceptions.
            throw new RuntimeException(exception);
        }

        //================================== Set retrofit's converter factory
        // Lenient Gson without custom type adapters
        List<d.d.d.a0> factories = new ArrayList<>();
        List<d.d.d.a0> hierarchyFactories = new ArrayList<>();
        // Both source lists are empty, so allFactories ends up empty; the order is own factories
        // reversed, then hierarchy factories reversed.
        List<d.d.d.a0> allFactories = new ArrayList<>(factories.size() + hierarchyFactories.size() + 3);
        allFactories.addAll(factories);
        Collections.reverse(allFactories);
        List<d.d.d.a0> reversedHierarchyFactories = new ArrayList<>(hierarchyFactories);
        Collections.reverse(reversedHierarchyFactories);
        allFactories.addAll(reversedHierarchyFactories);
        j gson = new j(o.g, d.d.d.c_2.IDENTITY, new HashMap<>(), false, false, false, true, false, true, false,
                d.d.d.x.DEFAULT, null, 2, 2, factories, hierarchyFactories, allFactories);

        //================================== Make retrofit
        i.u platform = i.u.a;
        ArrayList converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();
        b0.b(usersBaseUrl, "baseUrl == null");
        t.a_2 urlBuilder = new t.a_2();
        urlBuilder.e(null, usersBaseUrl);
        t baseUrl = urlBuilder.b();
        b0.b(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.f;
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        b0.b(client, "client == null");
        b0.b(client, "factory == null");
        i.c0.a.a_2 converterFactory = new i.c0.a.a_2(gson);
        b0.b(converterFactory, "factory == null");
        converterFactories.add(converterFactory);
        Executor callbackExecutor = platform.b();
        ArrayList callAdapters = new ArrayList<>(callAdapterFactories);
        callAdapters.addAll(platform.a(callbackExecutor));
        ArrayList converters = new ArrayList<>(platform.d() + converterFactories.size() + 1);
        // Order matters: this entry goes first, then the Gson converter, then the platform's own
        // converters.
        converters.add(new i.a_2());
        converters.addAll(converterFactories);
        converters.addAll(platform.c());
        z retrofit = new z(client, baseUrl, Collections.unmodifiableList(converters),
                Collections.unmodifiableList(callAdapters), callbackExecutor, false);

        //================================== Create the API proxy
        if (!AppInfoApi.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Super-interfaces are rejected too, so every method the proxy sees is declared on
        // AppInfoApi itself.
        if (AppInfoApi.class.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
        // Validate the service methods up front when eager validation is on
        if (retrofit.f) {
            i.u methodPlatform = i.u.a;
            for (Method method : AppInfoApi.class.getDeclaredMethods()) {
                // Methods flagged by the platform check are skipped; every other declared method
                // is processed now rather than later.
                if (!methodPlatform.f(method)) {
                    retrofit.b(method);
                }
            }
        }
        // Every AppInfoApi call made on the returned proxy is routed through a handler built from
        // retrofit.
        return (AppInfoApi) Proxy.newProxyInstance(AppInfoApi.class.getClassLoader(),
                new Class<?>[]{AppInfoApi.class}, new y(retrofit, AppInfoApi.class));
    }
}
