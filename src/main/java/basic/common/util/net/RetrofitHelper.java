/*
 * Creates Retrofit service proxies from one shared, lazily built Retrofit instance. The instance
 * targets Config.BASE_URL, returns RxJava2 types and parses bodies with Gson.
 */
package basic.common.util.net;

import com.lanterel.instantgame.config.Config;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 接口的创建：基地址 Config.BASE_URL，RxJava2 适配与 Gson 解析
 */
public class RetrofitHelper {

    private static Retrofit retrofit;

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls reuse it.
     */
    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Config.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static <T> T create(Class<T> service) {
        // Each call produces a new proxy for the given interface, backed by the shared instance.
        return getRetrofit().create(service);
    }
}
