/*
 * Searches the server's "imovel" resource by the typed address and lists the returned Dominio
 * records, with dialogs to start a vistoria on a tapped record or to add a new one. onCreateView
 * binds the views and listeners, and the search button calls pesquisarImovel. That method builds
 * the request from the stored user and company preferences, sends an async GET and, on success,
 * replaces the shared imoveis list that the adapter shows. finishLoadData switches between the
 * empty-state text and the list; it runs once when the view is built and again after each
 * successful search.
 */
package com.midevex.vistoria2.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midevex.vistoria2.BuildConfig;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.ImovelAdapter;
import com.midevex.vistoria2.entity.Dominio;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.rest.RestClient;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ImovelPesquisaFragment extends Fragment {

    private TextView tvNoContent;
    private AppCompatEditText etEndereco;
    private ImageButton btnPesquisar;
    private FloatingActionButton fabAddImovel;
    private ListView listView;
    /**
     * Null until the first successful search, then replaced as a whole by the parsed response; it
     * is never edited in place.
     */
    private List<Dominio> imoveis;
    private ImovelAdapter imoveisAdapter;

    public ImovelPesquisaFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built before the layout exists, from whatever imoveis holds; on first
        // creation that is null, so the list starts empty, while a recreated view shows the last
        // results again.
        imoveisAdapter = new ImovelAdapter(getActivity(), imoveis);
        View rootView = inflater.inflate(R.layout.fragment_pesquisa_imovel, container, false);
        tvNoContent = rootView.findViewById(R.id.tv_no_content);
        etEndereco = rootView.findViewById(R.id.et_endereco);
        btnPesquisar = rootView.findViewById(R.id.btn_pesquisar);
        fabAddImovel = rootView.findViewById(R.id.fab_add_imovel);
        listView = rootView.findViewById(R.id.list_imovel);
        listView.setAdapter(imoveisAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The company id from preferences goes with the tapped Dominio into the dialog,
                // which is shown under a fixed tag in the activity's fragment manager.
                long idEmpresa = PreferencesUtil.getIdEmpresa(getActivity().getApplicationContext());
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Dominio imovel = (Dominio)imoveisAdapter.getItem(position);
                AddVistoriaDialog dialogFragment = AddVistoriaDialog.newInstance(imovel, idEmpresa);
                dialogFragment.show(fm, "ADD_VISTORIA_FRAGMENT");
            }
        });

        fabAddImovel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                AddImovelDialog dialogFragment = AddImovelDialog.newInstance();
                dialogFragment.show(fm, "ADD_IMOVEL_FRAGMENT");
            }
        });

        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pesquisarImovel();
            }
        });

        // Runs before any search, so with imoveis still null the screen opens showing the
        // no-content text.
        finishLoadData();

        return rootView;
    }

    /**
     * Reads tvNoContent and listView, so it only works after onCreateView has assigned them; a
     * null or empty list shows the text and hides the list.
     */
    public void finishLoadData() {
        if(imoveis == null || imoveis.isEmpty()){
            tvNoContent.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            tvNoContent.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void pesquisarImovel(){
        Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());
        Long idEmpresa = PreferencesUtil.getIdEmpresa(getActivity().getApplicationContext());
        // By default the "empresa" header carries the user's own company id.
        Long idEmpresaRequest = usuario.getIdEmpresa();

        // When the user's company is flagged for vistoria with scheduling, the header switches to
        // the stored vistoria company and the preference company goes along as idImobiliaria; e.g.
        // user company 5, preference 7, vistoria company 9 gives empresa=5 with no idImobiliaria
        // when false, and empresa=9 with idImobiliaria=7 when true.
        boolean vistoriaComAgendamento= usuario.isEmpresaVistoria();

        // The typed address goes in as a request parameter, which the client URL-encodes, so
        // spaces, '&', '#' or '+' in it reach the server as part of the address.
        String uri="imovel";
        RequestParams params = new RequestParams("endereco", etEndereco.getText().toString());
        if(vistoriaComAgendamento){
            idEmpresaRequest = PreferencesUtil.getIdEmpresaVistoria(getActivity().getApplicationContext());
            params.put("idImobiliaria", String.valueOf(idEmpresa));
        }

        // Each request carries the user's token, the company chosen above and the app's version
        // code as headers.
        HashMap<String, String> headers = new HashMap<>();

        headers.put("token", usuario.getToken());
        headers.put("empresa", String.valueOf(idEmpresaRequest));
        headers.put("versao", String.valueOf(BuildConfig.VERSION_CODE));

        RestClient.get(getActivity(), uri, headers, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A success with no body leaves the current list and its visibility as they were.
                if(responseBody != null) {
                    try{
                        Gson gson = new Gson();
                        // The body must be a JSON array of Dominio; Arrays.asList gives a
                        // fixed-size list, so it cannot be added to or removed from later. Any
                        // parse or bind error lands in the catch, which logs it, shows a toast and
                        // keeps the earlier results on screen.
                        imoveis = Arrays.asList(gson.fromJson(new String(responseBody), Dominio[].class));
                        ImovelPesquisaFragment.this.imoveisAdapter.setImoveis(imoveis);
                        ImovelPesquisaFragment.this.imoveisAdapter.notifyDataSetChanged();
                        finishLoadData();
                    }catch (Exception e){
                        String message = "Não foi possível buscar os imóveis";
                        Log.e("ImovelPEsquisaFragment", "Erro Pesquisar Imóvel", e);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A screen left before the answer has no activity to show a message in.
                if(getActivity() == null) return;
                if(responseBody != null) {
                    // The server's error body is shown as the toast text as is, decoded with the
                    // platform default charset.
                    Toast.makeText(getActivity(), new String(responseBody), Toast.LENGTH_SHORT).show();
                }else {
                    String message = "Não foi possível conectar com o servidor, verifique o sinal da sua internet";
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
