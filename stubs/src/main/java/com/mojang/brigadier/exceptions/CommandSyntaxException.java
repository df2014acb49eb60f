// Stand-in for Brigadier's CommandSyntaxException: an unknown command or one the source may not run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
