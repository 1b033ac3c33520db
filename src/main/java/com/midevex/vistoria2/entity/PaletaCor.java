/*
 * Lists fifteen named colours, each pairing a hex code with a class-name string. It also offers a
 * random pick among them. The lookup array and its size are cached in static fields, and all calls
 * share one Random instance.
 */
package com.midevex.vistoria2.entity;

import java.util.Random;

public enum PaletaCor {
    RED_500("#F44336", "red-500"),
    PINK_500("#E91E63", "pink-500"),
    PURPLE_500("#9C27B0", "purple-500"),
    DEEP_PURPLE_500("#673AB7", "deep-purple-500"),
    INDIGO_500("#3F51B5", "indigo-500"),
    BLUE_500("#2196F3", "blue-500"),
    LIGHT_BLUE_500("#03A9F4", "light-blue-500"),
    CYAN_500("#00BCD4", "cyan-500"),
    TEAL_500("#009688", "teal-500"),
    GREEN_500("#4CAF50", "green-500"),
    LIGHT_GREEN_500("#8BC34A", "light-green-500"),
    DEEP_ORANGE_500("#FF5722", "deep-orange-500"),
    BROWN_500("#795548", "brown-500"),
    GREY_600("#757575", "grey-600"),
    BLUE_GREY_500("#607D8B", "blue-grey-500"),
    ;

    /**
     * Cached once because values() builds a new array on each call.
     */
    private static final PaletaCor[] VALUES = values();
    private static final int SIZE = VALUES.length;
    private static final Random RANDOM = new Random();

    private String cor;
    private String classe;

    private PaletaCor(String cor, String classe) {
        this.cor = cor;
        this.classe = classe;
    }

    public static PaletaCor getPaletaCorAleatoria() {
        // nextInt(SIZE) returns 0 to 14, so each of the fifteen constants is equally likely.
        return VALUES[RANDOM.nextInt(SIZE)];
    }

    public String getCor() {
        return cor;
    }

    public String getClasse() {
        return classe;
    }
}
