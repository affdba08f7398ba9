// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): literal commands under one root, run from typed input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    /** Builds the literal and adds it to the root (a second registration under the same name replaces it). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /**
     * Runs the input (without its slash): the first word picks the command. An unknown word, a node with no command
     * of its own, or words after it that no child takes fail as Brigadier's do.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        int cursor = 0;
        while (cursor < input.length()) {
            int space = input.indexOf(' ', cursor);
            String word = space < 0 ? input.substring(cursor) : input.substring(cursor, space);
            CommandNode<S> child = node.getChild(word);
            if (child == null) {
                String message = node == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command";
                throw new CommandSyntaxException(message, input, cursor);
            }
            node = child;
            cursor = space < 0 ? input.length() : space + 1;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, input));
    }
}
