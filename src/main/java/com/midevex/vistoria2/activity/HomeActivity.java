/*
 * Login screen. When preferences already hold a logged-in user, it jumps straight to
 * AgendaActivity; otherwise it sends the trimmed email and password as query parameters to the
 * "usuario" endpoint through RestClient. On success the returned Usuario is upserted into the
 * local content provider by id and saved to preferences, its Firebase push token is posted to
 * "usuarios-firebase", and AgendaActivity starts with EXTRA_USER set. A dialog flow sends an email
 * address to "usuario/esqueceu-senha", and a link opens the pre-registration page in the browser.
 * A window-insets listener hides the logo while the soft keyboard is up on phone-portrait and
 * tablet-landscape layouts.
 */
package com.midevex.vistoria2.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.midevex.vistoria2.BuildConfig;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.entity.UsuarioFirebase;
import com.midevex.vistoria2.rest.RestClient;
import com.midevex.vistoria2.util.MyFirebaseMessagingService;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.HashMap;

/*
Arquivo da tela de login.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Views bound in onCreate; the click handlers and the insets listener read them later, so they
     * must be assigned before any of those can fire.
     */
    EditText etEmail;
    EditText etSenha;
    TextView tvEsqueciSenha;
    TextView tvCadastrar;
    /**
     * Created in the login request's onStart and dismissed in its onFinish; the two callbacks
     * share the dialog only through this field.
     */
    ProgressDialog progressDialog;
    ImageView logo;
    TextView tvMidevex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Redireciona o usuário caso ele já tenha feito o login
        if (PreferencesUtil.isUsuarioLogado(getApplicationContext())) {
            // The agenda is started and this screen finished, so pressing Back from the agenda
            // does not come back to login.
            Intent i = new Intent(this, AgendaActivity.class);
            startActivity(i);

            finish();
        }

        setContentView(R.layout.activity_home);
        // The listener hangs on android.R.id.content, so it needs the layout set just above; it
        // reads logo and tvMidevex, which are assigned on the next lines before any insets are
        // dispatched.
        registerKeyboard();

        etEmail = findViewById(R.id.et_email);
        etSenha = findViewById(R.id.et_senha);
        logo = findViewById(R.id.logo);
        tvMidevex = findViewById(R.id.tv_midevex);
        tvEsqueciSenha = findViewById(R.id.tv_esqueci_senha);
        tvCadastrar = findViewById(R.id.tv_cadastrar);

        // Phone in landscape (neither portrait nor tablet): the logo is removed and the title gets
        // a fixed 30dp top margin, e.g. 60px at density 2.0. The keyboard listener leaves this
        // case alone, so the logo stays hidden.
        if(!getResources().getBoolean(R.bool.portrait) && !getResources().getBoolean(R.bool.isTablet)) {
            logo.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvMidevex.getLayoutParams();
            // The params object is changed in place; because this runs before the first layout
            // pass, the new margin is picked up without calling setLayoutParams.
            params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        }

        //Configura o botão para o devido evento de click
        Button btnEntrar = findViewById(R.id.btn_entrar);
        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Filtro para os campos email e senha.
                HashMap<String, String> parms = new HashMap<String, String>();
                // Both fields must be non-empty after trimming, and the values are sent trimmed,
                // so a password typed with leading or trailing spaces goes out without them.
                if (etEmail.getText() != null && etEmail.getText().toString() != null && !etEmail.getText().toString().trim().isEmpty() && etSenha.getText() != null && etSenha.getText().toString() != null && !etSenha.getText().toString().trim().isEmpty()) {
                    parms.put("email", etEmail.getText().toString().trim());
                    parms.put("senha", etSenha.getText().toString().trim());

                    //Faz a consulta a API através de uma RestClient.
                    RestClient.get(HomeActivity.this, "usuario", parms, null, new AsyncHttpResponseHandler() {
                        // A modal, non-cancelable spinner covers the screen from request start, so
                        // a second login cannot be fired while one is in flight.
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressDialog = ProgressDialog.show(HomeActivity.this, null, null, true, false);
                            progressDialog.setContentView(R.layout.progress);
                            progressDialog.setCancelable(false);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish runs after either onSuccess or onFailure, so the spinner is
                            // closed whatever the outcome.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // A null body shows no message and does not navigate; the user stays
                            // on the login screen.
                            if (responseBody != null) {

                                try {
                                    // The body is decoded with the platform default charset and
                                    // mapped to Usuario by Gson. Any parse, provider or navigation
                                    // error below lands in the catch and shows the generic error
                                    // toast.
                                    Usuario usuario = new Gson().fromJson(new String(responseBody), Usuario.class);

                                    // Keys are column names of the local user table; _id takes the
                                    // server id, so the same user keeps a single row across
                                    // logins.
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("nome", usuario.getNome());
                                    contentValues.put("id_empresa", usuario.getIdEmpresa());
                                    contentValues.put("token", usuario.getToken());
                                    contentValues.put("_id", usuario.getId());
                                    contentValues.put("nome_empresa", usuario.getNomeEmpresa());
                                    contentValues.put("situacao_empresa", usuario.getSituacaoEmpresa());
                                    contentValues.put("empresa_vistoria", usuario.isEmpresaVistoria());

                                    // Upsert: the row is looked up through its id-specific URI,
                                    // then updated by _id if found or inserted otherwise.
                                    Uri uri = VistoriaContract.UsuarioEntry.buildUsuarioUri(usuario.getId());
                                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);

                                    if (cursor.moveToFirst()) {
                                        getContentResolver().update(VistoriaContract.UsuarioEntry.CONTENT_URI, contentValues, "_id = " + usuario.getId(), null);
                                    } else {
                                        getContentResolver().insert(VistoriaContract.UsuarioEntry.CONTENT_URI, contentValues);
                                    }

                                    cursor.close();

                                    //Salva o usuário logado
                                    PreferencesUtil.salvarUsuario(getApplicationContext(), usuario);


                                    // Must come after salvarUsuario, because enviaTokenFirebase
                                    // reads the API token and company id back from preferences,
                                    // not from its argument.
                                    enviaTokenFirebase(usuario); //Atualiza o token.


                                    //Chama a tela de Agenda
                                    Intent i = new Intent(HomeActivity.this, AgendaActivity.class);
                                    // EXTRA_USER=true marks a fresh login; the already-logged-in
                                    // redirect at the top of onCreate starts AgendaActivity
                                    // without this extra.
                                    i.putExtra(Intent.EXTRA_USER, true);
                                    startActivity(i);

                                    finish();
                                    // Called right after startActivity and finish so the slide
                                    // animations replace the default transition.
                                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                } catch (Exception e) {
                                    Log.e("Home", "Erro", e);
                                    Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.erro_geral), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Log.e("Home", "Erro", error);
                            // A 404, or a failure with no body, gets the generic retry message;
                            // any other failure shows the response body's text as is.
                            if (responseBody != null && statusCode != 404) {
                                //Mensagem de erro
                                Toast.makeText(HomeActivity.this, new String(responseBody), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.tente_novamente), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } else {
                    //Campo email ou senha vazios.
                    Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.email_senha_obrigatorio), Toast.LENGTH_LONG).show();
                }
            }
        });

        //Configura o link de esqueci a senha para ao devido evento de click.
        tvEsqueciSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // abrir modal para inserção de email para recuperação de senha
                abrirModalesqueciSenha();
            }
        });

        tvCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // encaminhando usuário para página de pré-cadastro via navegador padrão
                abrirUrlCadastro();
            }
        });

    }

    /**
     * Builds a non-cancelable dialog holding an email field padded 20dp on each side. Only
     * Confirmar reads the field; the address is checked in enviaRequisicaoSenha, not here.
     */
    private void abrirModalesqueciSenha(){

        EditText txtEmail = new EditText(this);
        // Text class with the email variation, so the soft keyboard offers its email layout.
        txtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        txtEmail.setHint("Digite seu email");

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Esqueci minha senha")
                .setMessage("Informe seu email para que possamos enviar as instruções de recuperação de senha")
                .setCancelable(false)
                .setView(txtEmail, dpToPx(20), 0, dpToPx(20), 0)
                .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // String.valueOf turns a null Editable into the text "null", which then
                        // fails the email check instead of throwing.
                        enviaRequisicaoSenha(String.valueOf(txtEmail.getText()));
                    }
                })
                .setNegativeButton("Cancelar", null)
                .create();

        dialog.show();

    }

    /**
     * Opens the pre-registration page in whichever app handles ACTION_VIEW for web addresses; this
     * activity stays on the back stack.
     */
    private void abrirUrlCadastro(){

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/pre-cadastro"));
        startActivity(intent);

    }

    /**
     * Checks the address locally first; only a Patterns.EMAIL_ADDRESS match reaches the server.
     * Unlike login, no spinner is shown, because onStart and onFinish only call super.
     */
    private void enviaRequisicaoSenha (String sEmail) {

        if (validEmail(sEmail) == false) {
            Toast.makeText(this, "Por favor, insira um email válido!", Toast.LENGTH_LONG).show();
        } else {

            //Faz a consulta a API através de uma RestClient.
            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("email", sEmail);
            // The app's version code travels with the request, as it does in the Firebase token
            // post.
            parms.put("versao", String.valueOf(BuildConfig.VERSION_CODE));


            RestClient.get(HomeActivity.this, "usuario/esqueceu-senha", parms, null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A success toast is shown only when the body is non-null; a null body gives
                    // no feedback.
                    if (responseBody != null) {
                        Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.verifique_seu_email), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.e("Home", "statusCode " + statusCode);
                    Log.e("Home", "Erro", error);
                    // Same error policy as login: 404 or no body shows the retry text, and any
                    // other failure shows the server's body text.
                    if (responseBody != null && statusCode != 404) {
                        Toast.makeText(HomeActivity.this, new String(responseBody), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.tente_novamente), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

    }

    /**
     * Posts this device's Firebase token to the API as a UsuarioFirebase JSON body. It is skipped
     * when the token is null or the literal "empty", or when the user or its id is null. Success
     * is ignored and failures are only logged, and login navigation does not wait for this
     * asynchronous call.
     */
    private void enviaTokenFirebase(Usuario usuario) {
        //Obtém o token do firebase para enviar para a API.

        String firebaseToken = MyFirebaseMessagingService.getFirebaseToken(this);

        if (firebaseToken != null && !firebaseToken.equals("empty") && usuario != null && usuario.getId() != null) {
            HashMap<String, String> parms = new HashMap<String, String>();
            // Query credentials come from the stored user, so salvarUsuario must already have run.
            // The null check above looks at the argument, while the body carries the stored user's
            // id.
            Usuario localUser = PreferencesUtil.getUsuario(getApplicationContext());
            parms.put("token", localUser.getToken());
            parms.put("empresa", localUser.getIdEmpresa().toString());
            parms.put("versao", String.valueOf(BuildConfig.VERSION_CODE));

            //Cria a entidade UsuarioFirebase para enviar ao servidor.
            UsuarioFirebase usuarioFirebase = new UsuarioFirebase();
            usuarioFirebase.setIdUsuario(localUser.getId());
            // Fixed platform tag sent with every registration made from this screen.
            usuarioFirebase.setPlataforma("MOBILE");
            usuarioFirebase.setToken(firebaseToken);

            String json = new Gson().toJson(usuarioFirebase);
            // The JSON is encoded as UTF-8, and the post call declares the content type as
            // application/json.
            StringEntity entity = new StringEntity(json, "UTF-8");

            RestClient.post(this, "usuarios-firebase", parms, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    //Do nothing
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.e("Home", "statusCode " + statusCode);
                    Log.e("Home", "Erro", error);

                }
            });
        }
    }

    /**
     * Matches the whole string against the platform email pattern, so an empty string fails. Its
     * only caller passes String.valueOf output, which is never null.
     */
    private boolean validEmail(String email){

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }

    /**
     * Uses the system display density, not this activity's resources, and the int cast truncates:
     * 20dp at density 2.625 gives 52.5, stored as 52px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Toggles the logo each time the soft keyboard (IME) shows or hides, by reacting to insets on
     * the content view.
     */
    private void registerKeyboard() {

        final View contentView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {

            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                // Only phone-portrait and tablet-landscape layouts react. Phone landscape keeps
                // the logo removed in onCreate, and tablet portrait is never changed.
                if ((!getResources().getBoolean(R.bool.isTablet) && getResources().getBoolean(R.bool.portrait)) || (getResources().getBoolean(R.bool.isTablet) && !getResources().getBoolean(R.bool.portrait))) {
                        logo.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvMidevex.getLayoutParams();
                        // Same 30dp top margin as the phone-landscape case in onCreate.
                        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                }
            } else {
                if ((!getResources().getBoolean(R.bool.isTablet) && getResources().getBoolean(R.bool.portrait)) || (getResources().getBoolean(R.bool.isTablet) && !getResources().getBoolean(R.bool.portrait))) {
                        logo.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvMidevex.getLayoutParams();
                        // A 0dp value resets the top margin to zero once the keyboard closes and
                        // the logo is back.
                        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                }
            }

            // Returns the insets unchanged, so nothing is consumed here.
            return insets;
        });

    }

    /**
     * Only calls the superclass; the activity holds nothing of its own to release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
