/*
 * Reads and writes the logged-in user's session data and app settings in the private
 * SharedPreferences file named by USUARIO; only getEnvioWifi reads the default preferences
 * instead. Every salvar method writes with commit, which blocks until the write finishes and
 * returns whether it succeeded. Login stores the user with salvarUsuario, isUsuarioLogado checks
 * for a stored token, and limparUsuario resets the session on logout. The getters supply fallbacks
 * for keys that are absent or were reset. Other classes, such as LocalizacaoService, read values
 * like getIdVistoria from here rather than keeping their own copy.
 */
package com.midevex.vistoria2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.midevex.vistoria2.entity.Empresa;
import com.midevex.vistoria2.entity.Usuario;

import static android.content.Context.MODE_PRIVATE;

public class PreferencesUtil {

    /**
     * Names the preferences file rather than a key; every method except getEnvioWifi opens this
     * file.
     */
    public static final String USUARIO = "usuario";

    /**
     * The constants below are the stored key names. Renaming one leaves values saved under the old
     * name unreachable.
     */
    public static final String TOKEN = "token";

    public static final String NOME = "nome";

    public static final String EMPRESA = "empresa";

    public static final String NOME_EMPRESA = "nome_empresa";

    public static final String SITUACAO_EMPRESA = "situacao_empresa";

    public static final String NACIONALIDADE_EMPRESA = "nacionalidade_empresa";

    public static final String ID_USUARIO = "id_usuario";

    public static final String MENSAGEM_SINCRONIZACAO = "mensagemSincronizacao";

    public static final String DATA_SINCRONIZACAO = "dataSincronizacao";

    public static final String DATA_HORA_ULT_SINC = "dataHoraUltimaSincronizacao";

    public static final String RESOLUCAO = "resolucao";

    public static final String RESOLUCAO_VIDEO = "resolucao_video";

    public static final String ORIENTATION = "orientation";

    public static final String RATIO = "ratio";

    public static final String FLASH = "flash";

    public static final String WORKER_ENQUEUE = "worker_enqueue";

    public static final String WORKER_RETRY = "worker_retry";

    public static final String PERMISSAO_DANO="permissao_dano";

    public static final String PERMISSAO_ASSINATURA="permissao_assinatura";

    public static final String PERMISSAO_CADASTRAR_ITEM_IA="permissao_cadastrar_item_ia";

    /**
     * Unlike the other keys, this one is read from the default SharedPreferences rather than the
     * USUARIO file, and no method here writes it.
     */
    public static final String FOTO_WIFI = "foto_wifi";

    public static final String FUNCIONALIDADE_VIDEO="funcionalidade_video";

    public static final String FUNCIONALIDADE_LOCALIZACAO="funcionalidade_localizacao";

    public static final String ID_EMPRESA_STATIC="id_empresa_static";

    public static final String IS_EMPRESA_VISTORIA="is_empresa_vistoria";

    public static final String ID_EMPRESA_VISTORIA="id_empresa_vistoria";

    public static final String ID_VISTORIA="id_vistoria";

    /**
     * Logged in means a token string is present. limparUsuario removes the token, so this check
     * fails afterwards.
     */
    public static boolean isUsuarioLogado(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferencesUtil.USUARIO, MODE_PRIVATE);

        if (sp.getString(PreferencesUtil.TOKEN, null) != null) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Resets the session keys. putString with null removes a key, so the getters fall back to
     * their defaults afterwards. FLASH is set to 2, matching getFlash's default. ID_EMPRESA_STATIC
     * goes to 0 so that the next salvarUsuario sets it again. WORKER_ENQUEUE, WORKER_RETRY,
     * FOTO_WIFI and both FUNCIONALIDADE flags are left alone and survive logout.
     */
    public static boolean limparUsuario(final Context context){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putLong(PreferencesUtil.ID_USUARIO, 0L);
        e.putString(PreferencesUtil.TOKEN, null);
        e.putString(PreferencesUtil.NOME, null);
        e.putLong(PreferencesUtil.EMPRESA, 0L);
        e.putString(PreferencesUtil.NOME_EMPRESA,null);
        e.putString(PreferencesUtil.SITUACAO_EMPRESA, null);
        e.putString(PreferencesUtil.NACIONALIDADE_EMPRESA, null);
        e.putString(PreferencesUtil.DATA_SINCRONIZACAO, null);
        e.putString(PreferencesUtil.MENSAGEM_SINCRONIZACAO, null);
        e.putString(PreferencesUtil.DATA_HORA_ULT_SINC, null);
        // getResolucaoFoto turns this 0 back into 800.
        e.putInt(PreferencesUtil.RESOLUCAO, 0);
        e.putString(PreferencesUtil.RESOLUCAO_VIDEO, null);
        e.putInt(PreferencesUtil.ORIENTATION, 0);
        e.putInt(PreferencesUtil.RATIO, 0);
        e.putInt(PreferencesUtil.FLASH, 2);
        e.putBoolean(PreferencesUtil.PERMISSAO_DANO,false);
        e.putBoolean(PreferencesUtil.PERMISSAO_ASSINATURA,false);
        e.putBoolean(PreferencesUtil.PERMISSAO_CADASTRAR_ITEM_IA,false);
        e.putLong(PreferencesUtil.ID_EMPRESA_STATIC, 0);
        e.putBoolean(PreferencesUtil.IS_EMPRESA_VISTORIA, false);
        e.putLong(PreferencesUtil.ID_EMPRESA_VISTORIA, 0);
        e.putLong(PreferencesUtil.ID_VISTORIA, 0);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * All the puts go through a single commit, so they are stored together or the method returns
     * false.
     */
    public static boolean salvarUsuario(final Context context, final Usuario usuario){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(PreferencesUtil.TOKEN, usuario.getToken());
        e.putString(PreferencesUtil.NOME, usuario.getNome());
        e.putLong(PreferencesUtil.EMPRESA, usuario.getIdEmpresa());
        e.putString(PreferencesUtil.NOME_EMPRESA, usuario.getNomeEmpresa());
        e.putLong(PreferencesUtil.ID_USUARIO,usuario.getId());

        e.putBoolean(PreferencesUtil.IS_EMPRESA_VISTORIA, usuario.isEmpresaVistoria());
        // ID_EMPRESA_VISTORIA receives the same company id as EMPRESA.
        e.putLong(PreferencesUtil.ID_EMPRESA_VISTORIA, usuario.getIdEmpresa());

        e.putString(PreferencesUtil.SITUACAO_EMPRESA, usuario.getSituacaoEmpresa());
        e.putString(PreferencesUtil.NACIONALIDADE_EMPRESA, usuario.getNacionalidadeEmpresa());

        // ID_EMPRESA_STATIC is set only while it is 0, so it keeps the first company saved after a
        // reset. A login with company 7 stores 7 in all three ids. A later salvarEmpresa with 9
        // changes only EMPRESA. A later login with 9 sets EMPRESA and ID_EMPRESA_VISTORIA to 9 but
        // leaves STATIC at 7.
        if(sp.getLong(PreferencesUtil.ID_EMPRESA_STATIC, 0L) == 0L){
            e.putLong(PreferencesUtil.ID_EMPRESA_STATIC, usuario.getIdEmpresa());
        }

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Changes only the current company id and its status; ID_EMPRESA_STATIC and
     * ID_EMPRESA_VISTORIA keep their values.
     */
    public static boolean salvarEmpresa(final Context context, final Empresa empresa){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putLong(PreferencesUtil.EMPRESA, empresa.getId());
        e.putString(PreferencesUtil.SITUACAO_EMPRESA, empresa.getSituacaoEmpresa());

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    public static boolean salvarMensagemSincronizacao(final Context context, final String msg){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(PreferencesUtil.MENSAGEM_SINCRONIZACAO, msg);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns null when no message has been saved or after limparUsuario.
     */
    public static String getMensagemSincronizacao(final Context context){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getString(PreferencesUtil.MENSAGEM_SINCRONIZACAO, null);
    }

    public static boolean salvarDataHoraSincronizacao(final Context context, final String dataHora){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(PreferencesUtil.DATA_HORA_ULT_SINC, dataHora);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Each single-setting salvar method opens the file, changes one key, commits it alone and
     * returns commit's result. A false return means the value was not stored.
     */
    public static boolean salvarResolucaoFoto(final Context context, final int resolucao){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(PreferencesUtil.RESOLUCAO, resolucao);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    public static boolean salvarResolucaoVideo(final Context context, final String resolucao){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(PreferencesUtil.RESOLUCAO_VIDEO, resolucao);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * The default 800 covers a missing key, and the 0 check covers the 0 that limparUsuario
     * stores, so callers never get 0. After a logout, for example, the result is 800.
     */
    public static int getResolucaoFoto(final Context context){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);

        int valor = sp.getInt(PreferencesUtil.RESOLUCAO, 800);

        if(valor == 0){
            valor = 800;
        }

        return valor;
    }

    /**
     * Falls back to "HD" when nothing is stored. A null saved through salvarResolucaoVideo removes
     * the key, so it also ends up as "HD".
     */
    public static String getResolucaoVideo(final Context context){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);

        String resolucao = sp.getString(PreferencesUtil.RESOLUCAO_VIDEO, "HD");

        if(resolucao == null){
            resolucao = "HD";
        }

        return resolucao;
    }

    public static boolean salvarOrientation(final Context context, final int orientation){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(PreferencesUtil.ORIENTATION, orientation);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns 0 both when nothing was saved and after limparUsuario, which stores 0.
     */
    public static int getOrientation(final Context context){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);

        int valor = sp.getInt(PreferencesUtil.ORIENTATION, 0);

        return valor;
    }

    public static boolean salvarAspectRatio(final Context context, final int ratio){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(PreferencesUtil.RATIO, ratio);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Follows the same rule as getOrientation: 0 when unset or after a reset.
     */
    public static int getAspectRatio(final Context context){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);

        int valor = sp.getInt(PreferencesUtil.RATIO, 0);

        return valor;
    }

    public static boolean salvarFlash(final Context context, final int flash){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(PreferencesUtil.FLASH, flash);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * The default 2 equals the value limparUsuario stores, so a fresh install and a logged-out
     * user read the same flash setting.
     */
    public static int getFlash(final Context context){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);

        int valor = sp.getInt(PreferencesUtil.FLASH, 2);

        return valor;
    }

    public static boolean salvarPermissaoDano(final Context context, final boolean permissaoDano){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(PreferencesUtil.PERMISSAO_DANO, permissaoDano);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    public static boolean getPermissaoDano(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getBoolean(PreferencesUtil.PERMISSAO_DANO, false);
    }

    public static boolean getEnvioWifi(final Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PreferencesUtil.FOTO_WIFI, false);
    }

    public static boolean salvarPermissaoAssinatura(final Context context, final boolean value){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(PreferencesUtil.PERMISSAO_ASSINATURA, value);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    public static boolean salvarPermissaoCadastrarItemIa(final Context context, final boolean value){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(PreferencesUtil.PERMISSAO_CADASTRAR_ITEM_IA, value);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns false both when never saved and after limparUsuario, which stores false; the same
     * holds for getPermissaoDano and getPermissaoCadastrarItemIa.
     */
    public static boolean getPermissaoAssinatura(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getBoolean(PreferencesUtil.PERMISSAO_ASSINATURA, false);
    }

    public static boolean getPermissaoCadastrarItemIa(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getBoolean(PreferencesUtil.PERMISSAO_CADASTRAR_ITEM_IA, false);
    }

    public static boolean salvarWorkerEnqueue(final Context context, final boolean value){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(PreferencesUtil.WORKER_ENQUEUE, value);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    public static boolean salvarWorkerRetry(final Context context, final int value){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(PreferencesUtil.WORKER_RETRY, value);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Defaults to false. The value survives limparUsuario, so a flag set before logout is still
     * read afterwards.
     */
    public static boolean getWorkerEnqueue(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getBoolean(PreferencesUtil.WORKER_ENQUEUE, false);
    }

    /**
     * Returns 0 when no retry count has been saved.
     */
    public static int getWorkerRetry(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getInt(PreferencesUtil.WORKER_RETRY, 0);
    }

    /**
     * Only ever stores true, and no method here writes false, so once set the flag stays on.
     */
    public static boolean salvarFuncionalidadeVideo(final Context context){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(PreferencesUtil.FUNCIONALIDADE_VIDEO, true);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Like salvarFuncionalidadeVideo, this only ever stores true.
     */
    public static boolean salvarFuncionalidadeLocalizacao(final Context context){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(PreferencesUtil.FUNCIONALIDADE_LOCALIZACAO, true);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * LocalizacaoService reads the id saved here when it starts; limparUsuario resets it to 0.
     */
    public static boolean salvarIdVistoria(final Context context, final long idVistoria){
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putLong(PreferencesUtil.ID_VISTORIA, idVistoria);

        if (e.commit()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns null when no user is logged in.
     */
    public static String getToken(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getString(PreferencesUtil.TOKEN, null);
    }

    public static String getNome(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getString(PreferencesUtil.NOME, null);
    }

    /**
     * getLong returns a primitive that is boxed, so these Long getters return 0, never null, when
     * a key is missing.
     */
    public static Long getIdEmpresa(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getLong(PreferencesUtil.EMPRESA, 0L);
    }

    /**
     * Holds the first company saved since the last reset, as described in salvarUsuario; it is 0
     * before any login.
     */
    public static Long getIdEmpresaStatic(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getLong(PreferencesUtil.ID_EMPRESA_STATIC, 0L);
    }

    /**
     * Equals the company id from the last salvarUsuario; salvarEmpresa does not change it.
     */
    public static Long getIdEmpresaVistoria(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getLong(PreferencesUtil.ID_EMPRESA_VISTORIA, 0L);
    }

    /**
     * Returns 0 when no inspection id was saved or after limparUsuario; LocalizacaoService then
     * tags its rows with 0.
     */
    public static Long getIdVistoria(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getLong(PreferencesUtil.ID_VISTORIA, 0L);
    }

    public static String getNomeEmpresa(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getString(PreferencesUtil.NOME_EMPRESA, null);
    }

    public static Long getIdUsuario(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getLong(PreferencesUtil.ID_USUARIO, 0L);
    }

    /**
     * Defaults to "ATIVA" when the key is absent. getUsuario reads the same key with a null
     * default, so after limparUsuario this returns "ATIVA" while getUsuario's situacaoEmpresa is
     * null.
     */
    public static String getSituacaoEmpresa(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getString(PreferencesUtil.SITUACAO_EMPRESA, "ATIVA");
    }

    /**
     * Follows the same default rule as getSituacaoEmpresa, with "BRASIL" as the fallback.
     */
    public static String getNacionalidadeEmpresa(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getString(PreferencesUtil.NACIONALIDADE_EMPRESA, "BRASIL");
    }

    /**
     * Builds a Usuario from the stored keys, taking idEmpresa from EMPRESA, so it reflects a
     * company set by salvarEmpresa. ID_EMPRESA_STATIC and ID_EMPRESA_VISTORIA are not read. After
     * limparUsuario the ids are 0 and the strings are null.
     */
    public static Usuario getUsuario(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);

        Usuario usuario = new Usuario();
        usuario.setIdEmpresa(sp.getLong(PreferencesUtil.EMPRESA, 0L));
        usuario.setNome(sp.getString(PreferencesUtil.NOME, null));
        usuario.setToken(sp.getString(PreferencesUtil.TOKEN, null));
        usuario.setId(sp.getLong(PreferencesUtil.ID_USUARIO, 0L));
        usuario.setNomeEmpresa(sp.getString(PreferencesUtil.NOME_EMPRESA, null));

        usuario.setEmpresaVistoria(sp.getBoolean(PreferencesUtil.IS_EMPRESA_VISTORIA, false));

        usuario.setSituacaoEmpresa(sp.getString(PreferencesUtil.SITUACAO_EMPRESA, null));
        usuario.setNacionalidadeEmpresa(sp.getString(PreferencesUtil.NACIONALIDADE_EMPRESA, null));

        return usuario;
    }

    /**
     * Reads the flag set by salvarFuncionalidadeVideo, which is false until that method has run
     * once.
     */
    public static boolean getFuncionalidadeVideo(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getBoolean(PreferencesUtil.FUNCIONALIDADE_VIDEO, false);
    }

    /**
     * Reads the flag set by salvarFuncionalidadeLocalizacao, which is false until that method has
     * run once.
     */
    public static boolean getFuncionalidadeLocalizacao(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(USUARIO, MODE_PRIVATE);
        return sp.getBoolean(PreferencesUtil.FUNCIONALIDADE_LOCALIZACAO, false);
    }
}
