/*
 * Static wrapper around two loopj clients, one asynchronous and one SyncHttpClient that blocks the
 * calling thread. Resource names are joined to BASE_URL by getAbsoluteUrl; getCleanUrl is the only
 * method that uses its URL as given. Every request method first runs setHeaderParam on the client
 * it uses. Both clients are shared by all callers, so headers and timeouts set by one call stay in
 * effect for later ones.
 */
package com.midevex.vistoria2.rest;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.HttpEntity;

import java.util.HashMap;
import java.util.Map;

public class RestClient {

    /**
     * Relative path segments for getAbsoluteUrl; values with a slash, such as the ia/ ones,
     * address nested paths.
     */
    public static final String IMOVEL = "imovel";
    public static final String VISTORIA = "vistoria";

    public static final String USUARIO = "usuario";
    public static final String TIPO_VISTORIA = "tipo-vistoria";
    public static final String MATERIAL = "material";
    public static final String COR = "cor";
    public static final String PINTURA = "pintura";
    public static final String AMBIENTE_MODELO = "ambiente-modelo";
    public static final String LOG = "log";
    public static final String DANO = "dano";
    public static final String ASSINATURA = "assinatura";
    public static final String EXTRAIR_ITENS_AUDIO = "ia/extrair-itens-audio";
    public static final String EXTRAIR_DANO_AUDIO = "ia/extrair-dano-audio";

    public static final String CONFIGURACAO = "configuracao";
    public static final String ITEM_MODELO = "item-modelo";
    public static final String TIPO_ASSINATURA = "tipo-assinatura";
    public static final String EMPRESA = "empresa";
    public static final String HORA = "hora";
    public static final String EMPRESA_FILIAL = "empresa-filial";
    public static final String ITEM = "item";
    public static final String FOTO = "foto";
    public static final String AGENDAMENTO = "agendamento";
    public static final String AMBIENTE = "ambiente";
    public static final String STATUS = "status";
    public static final String USUARIO_FIREBASE = "usuarios-firebase";

    // The system property "vistoria.api" points the app at another backend (e.g. the stand-in in stubs/backend)
    private static final String BASE_URL = System.getProperty("vistoria.api", "https://api.inspection-backend.example/v2/");
    
    /**
     * Headers added through addHeader stay on this shared client and go out with every later
     * request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Runs the request and its handler callbacks on the calling thread, so the Sync methods must
     * be called off the UI thread.
     */
    private static AsyncHttpClient clientSync = new SyncHttpClient();

    /**
     * Example: getAbsoluteUrl(VISTORIA) returns BASE_URL followed by "vistoria".
     */
    public static String getAbsoluteUrl(final String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * Unlike get, the url is used as is, so it must already be absolute.
     */
    public static void getCleanUrl(Context context, String url, HashMap<String, String> header, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        setHeaderParam(header, client);
        // Per-request headers are null; the headers applied by setHeaderParam on the client are
        // sent instead.
        client.get(context, url, null, params, responseHandler);
    }

    public static void get(Context context, String url, HashMap<String, String> header, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        setHeaderParam(header, client);
        client.get(context, getAbsoluteUrl(url), null, params, responseHandler);
    }

    public static void getSync(Context context, String url, HashMap<String, String> header, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        setHeaderParam(header, clientSync);
        clientSync.get(context, getAbsoluteUrl(url), null, params, responseHandler);
    }

    public static void post(Context context, String url, HashMap<String, String> header, HttpEntity httpEntity, String contentType, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        setHeaderParam(header, client);
        client.post(context, getAbsoluteUrl(url), null, httpEntity, contentType, asyncHttpResponseHandler);
    }

    public static void postSync(Context context, String url, HashMap<String, String> header, HttpEntity httpEntity, String contentType, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        setHeaderParam(header, clientSync);
        clientSync.post(context, getAbsoluteUrl(url), null, httpEntity, contentType, asyncHttpResponseHandler);
    }

    /**
     * Sends RequestParams, which the library encodes and labels with its own content type, unlike
     * the HttpEntity overload, where the caller sets the type.
     */
    public static void postSync(Context context, String url, HashMap<String, String> header, RequestParams requestParams, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        setHeaderParam(header, clientSync);
        clientSync.post(context, getAbsoluteUrl(url), requestParams, asyncHttpResponseHandler);
    }

    public static void putSync(Context context, String url, HashMap<String, String> header, RequestParams requestParams, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        setHeaderParam(header, clientSync);
        clientSync.put(context, getAbsoluteUrl(url), requestParams, asyncHttpResponseHandler);
    }

    public static void putSync(Context context, String url, HashMap<String, String> header, HttpEntity httpEntity, String contentType, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        setHeaderParam(header, clientSync);
        clientSync.put(context, getAbsoluteUrl(url), null, httpEntity, contentType, asyncHttpResponseHandler);
    }

    /**
     * A null header map only resets the timeouts. setTimeout sets both connect and response
     * timeouts to 10 minutes, then setConnectTimeout lowers the connect timeout to 10 seconds;
     * reversing the two calls would leave a 10-minute connect timeout.
     */
    private static void setHeaderParam(HashMap<String, String> header, AsyncHttpClient client) {
        if (header != null) for (Map.Entry<String, String> entry : header.entrySet())
            client.addHeader(entry.getKey(), entry.getValue());
        client.setTimeout(600000);
        client.setConnectTimeout(10000);
    }
}
