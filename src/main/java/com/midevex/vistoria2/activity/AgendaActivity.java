/*
 * Shows the schedule screen and starts two background services from its menu: SincronizarService,
 * which downloads data, and EnviarService, which sends inspections. Both report progress through
 * RECEBER_STATUS_SINCRONIZACAO_ACTION broadcasts with the extras "progresso", "mensagem" and
 * "servico". The receiver is registered only between onResume and onPause. It sends "sinc" updates
 * to a modal progress dialog and every other update to an indefinite snackbar. When an update
 * reaches 100 that indicator is removed, and carregarMensagem shows any stored server message
 * once. Selections from AgendaFragment open the detail as a fragment pane on tablets or as
 * AgendaDetalheActivity on phones.
 */
package com.midevex.vistoria2.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.fragment.AgendaDetalheFragment;
import com.midevex.vistoria2.fragment.AgendaFragment;
import com.midevex.vistoria2.service.EnviarService;
import com.midevex.vistoria2.service.SincronizarService;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class AgendaActivity extends AppCompatActivity implements AgendaFragment.Callback {
    public static final String RECEBER_STATUS_SINCRONIZACAO_ACTION = "com.midevex.vistoria2.RECEBER_STATUS_SINCRONIZACAO";
    public static final String TITULO = "titulo";
    /**
     * Request code for the notification permission request; onRequestPermissionsResult matches the
     * result against it.
     */
    final int PERMISSION_REQUEST_CODE = 112;
    private CoordinatorLayout agendaLayout;
    private ProgressDialog progressDialog;
    private Snackbar snackbar;
    private TextView progressEnvio;
    /**
     * Holds the last percentage received. It is reset to 0 after each broadcast, so a dialog built
     * later by inicializaBarraProgresso starts at 0.
     */
    private int progresso;
    private View contentRoot;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "progresso" extra counts as 0%.
            progresso = intent.getIntExtra("progresso", 0);
            String mensagem = intent.getStringExtra("mensagem");
            String servico = intent.getStringExtra("servico");
            if ("sinc".equals(servico)) {
                // Sync updates are ignored when no dialog exists. The dialog only exists once
                // sincronizar or onResume has built it.
                if (progressDialog != null) {
                    // show() runs on every update so that a dialog dismissed by onPause but still
                    // referenced appears again.
                    progressDialog.show();
                    progressDialog.setProgress(progresso);
                    if (mensagem != null) {
                        progressDialog.setMessage(mensagem);
                    }

                    // At 100 or above the dialog is dismissed and nulled, so the next sync builds
                    // a fresh one with the current title. Then any message the service saved is
                    // shown.
                    if (progresso >= 100) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        carregarMensagem();
                    }

                    progresso = 0;
                }
            } else {
                // The send branch creates its snackbar on demand. This also assigns progressEnvio,
                // which the text update below needs.
                if (snackbar == null) {
                    inicializarSnackBar(AgendaActivity.this);
                }

                if (!snackbar.isShown()) {
                    snackbar.show();
                }

                // For example, progresso 40 shows "40%" beside the snackbar message.
                progressEnvio.setText(progresso + "%");
                if (mensagem != null) {
                    snackbar.setText(mensagem);
                }

                // Nulling the snackbar makes the next send, or the next update, build a new one
                // through inicializarSnackBar.
                if (progresso >= 100) {
                    snackbar.dismiss();
                    snackbar = null;
                    carregarMensagem();
                }

                progresso = 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        agendaLayout = findViewById(R.id.layout_agenda_main);
        contentRoot = findViewById(R.id.content_agenda_root);
        validarPermissaoNotificacoes();

        // Runs only on a fresh creation, not after recreation. The EXTRA_USER flag starts one sync
        // and is then removed, so reusing the intent does not start it again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                boolean status = intent.getBooleanExtra(Intent.EXTRA_USER, false);
                if (status) {
                    intent.removeExtra(Intent.EXTRA_USER);
                    sincronizar();
                }
            }
        }
    }

    public void sincronizar() {
        // A download is refused while a send is running. If a sync is already running, nothing
        // happens here; onResume restores its dialog.
        if (MidevexUtil.isServiceRunning(this, "com.midevex.vistoria2.service.EnviarService")) {
            Toast.makeText(this, "Não é possível baixar agendamento pois existe vistoria sendo enviada " +
                    "no momento", Toast.LENGTH_SHORT).show();
        } else if (!MidevexUtil.isServiceRunning(this, "com.midevex.vistoria2.service.SincronizarService")) {
            Intent sincronizar = new Intent(this, SincronizarService.class);
            startService(sincronizar);
            // The title goes on the activity's own intent because inicializaBarraProgresso reads
            // the dialog title from there.
            Intent i = getIntent();
            i.putExtra(TITULO, "Baixando dados...");
            inicializaBarraProgresso(this);
        }
    }

    private void enviarVistorias() {
        // Starts a send only if one is not already running. The snackbar then tracks its progress
        // through the receiver.
        if (!MidevexUtil.isServiceRunning(this, "com.midevex.vistoria2.service.EnviarService")) {
            Intent enviar = new Intent(this, EnviarService.class);
            startService(enviar);
            Intent i = getIntent();
            i.putExtra(TITULO, "Enviando vistoria...");
            inicializarSnackBar(this);
        }
    }

    /**
     * Builds the dialog only once: horizontal style, maximum 100 to match percentages, and not
     * cancelable, so the user cannot close it while the sync runs.
     */
    private void inicializaBarraProgresso(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(getIntent().getStringExtra(TITULO));
            progressDialog.setMessage("Conectando...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(progresso);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // Shows again an existing dialog that onPause dismissed but kept.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Builds the snackbar once, stretched to full width, with the progress TextView appended to
     * its layout. progressEnvio is only assigned here.
     */
    private void inicializarSnackBar(Context context) {
        if (snackbar == null) {
            snackbar = Snackbar.make(agendaLayout, "Preparando envio", Snackbar.LENGTH_INDEFINITE);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            progressEnvio = (TextView) View.inflate(this, R.layout.text_view_progresso, null);
            progressEnvio.setText("0%");
            snackbarLayout.addView(progressEnvio);
            // While the snackbar is visible, the bottom padding of the content root equals the
            // snackbar height, so it does not cover the list. The padding returns to 0 when the
            // snackbar is dismissed.
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onShown(Snackbar snackbar) {
                    contentRoot.setPadding(contentRoot.getPaddingLeft(), contentRoot.getPaddingTop(),
                            contentRoot.getPaddingRight(), snackbar.getView().getHeight());
                }

                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    contentRoot.setPadding(contentRoot.getPaddingLeft(), contentRoot.getPaddingTop(),
                            contentRoot.getPaddingRight(), 0);
                }
            });
            snackbar.show();
        }
        if (!snackbar.isShown()) {
            snackbar.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From Android 13 the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(RECEBER_STATUS_SINCRONIZACAO_ACTION),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(RECEBER_STATUS_SINCRONIZACAO_ACTION));
        }
        // On return, shows the indicator for whichever service is still running; sync is checked
        // first. If neither service is running, any leftover indicators are cleared and a message
        // saved while the activity was paused is shown.
        if (MidevexUtil.isServiceRunning(this, "com.midevex.vistoria2.service.SincronizarService")) {
            inicializaBarraProgresso(this);
        } else if (MidevexUtil.isServiceRunning(this, "com.midevex.vistoria2.service.EnviarService")) {
            inicializarSnackBar(this);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
            carregarMensagem();
        }
    }

    /**
     * The message comes from preferences. After it is shown it is cleared by saving null, so each
     * message appears only once.
     */
    private void carregarMensagem() {
        String serverMessage = PreferencesUtil.getMensagemSincronizacao(getApplicationContext());
        if (serverMessage != null) {
            new AlertDialog.Builder(this).setTitle("Operação finalizada")
                    .setMessage(serverMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), null);
        }
    }

    /**
     * Opens a chat for the number in WhatsApp if that package is installed; otherwise shows a
     * toast and opens its store page.
     */
    private void openWhatsApp() {
        String smsNumber = "5500000000000";
        if (whatsappInstalledOrNot("com.whatsapp")) {
            Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + smsNumber);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } else {
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(this, "WhatsApp não está instalado", Toast.LENGTH_SHORT).show();
            startActivity(goToMarket);
        }
    }

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException means it is
     * not installed.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume. The indicators are dismissed
        // but kept, so onResume or later broadcasts can show them again.
        unregisterReceiver(receiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_agenda, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == R.id.action_sync) {
            sincronizar();
            return true;
        }

        if (itemID == R.id.action_enviar) {
            enviarVistorias();
            return true;
        }

        if (itemID == R.id.action_preferencias) {
            startActivity(new Intent(this, PreferenciaActivity.class));
            return true;
        }

        if (itemID == R.id.action_privacidade) {
            startActivity(new Intent(this, PrivacidadeActivity.class));
            return true;
        }

        if (itemID == R.id.action_fale_conosco) {
            openWhatsApp();
            return true;
        }

        // Logout clears the stored user, deletes every company row through the content provider,
        // and opens HomeActivity. finish() stops Back from returning to the schedule.
        if (itemID == R.id.action_logout) {
            PreferencesUtil.limparUsuario(getApplicationContext());
            getContentResolver().delete(VistoriaContract.EmpresaEntry.CONTENT_URI, null, null);
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            this.overridePendingTransition(R.anim.slide_in_reverse, R.anim.slide_out_reverse);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by AgendaFragment. On tablets a null id removes the detail pane if one exists. Any
     * other id replaces the pane under "DETAIL_TAG", so there is never more than one detail
     * fragment.
     */
    @Override
    public void onItenSelected(Integer idAgendamento, boolean animar) {
        if (getResources().getBoolean(R.bool.isTablet)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (idAgendamento == null) {
                // remove o fragment caso existir
                Fragment detailFragment = getSupportFragmentManager().findFragmentByTag("DETAIL_TAG");
                if (detailFragment != null) {
                    ft.remove(detailFragment);
                    ft.commit();
                }
            } else {
                Bundle arguments = new Bundle();
                arguments.putInt("ID_AGENDAMENTO", idAgendamento);
                AgendaDetalheFragment fragment = new AgendaDetalheFragment();
                fragment.setArguments(arguments);
                // The animation is applied only when the caller asks for it. Portrait slides in
                // from the top; landscape uses the reverse horizontal slide.
                if (animar) {
                    if (getResources().getBoolean(R.bool.portrait)) {
                        ft.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top);
                    } else {
                        ft.setCustomAnimations(R.anim.slide_in_reverse, R.anim.slide_out_reverse);
                    }
                }
                ft.replace(R.id.agenda_detalhe, fragment, "DETAIL_TAG");
                ft.commit();
            }
        } else {
            // On phones the detail opens in its own activity, which reads "ID_AGENDAMENTO" to
            // build the same fragment.
            Intent intent = new Intent(this, AgendaDetalheActivity.class);
            intent.putExtra("ID_AGENDAMENTO", idAgendamento);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    /**
     * On Android 13 and above, asks for POST_NOTIFICATIONS whenever the rationale check returns
     * false. Earlier versions need no runtime request.
     */
    private void validarPermissaoNotificacoes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean permission = shouldShowRequestPermissionRationale(String.valueOf(PERMISSION_REQUEST_CODE));
            if (!permission) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Se a requisição for cancelada o vetor grantResults fica vazio
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,
                        "Para um bom funcionamento do app é necessário ativar as notificações",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
