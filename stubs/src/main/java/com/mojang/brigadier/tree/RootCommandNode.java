// Stand-in for Brigadier's RootCommandNode (com.mojang.brigadier.tree.RootCommandNode): the nameless root whose children are the commands.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() { return ""; }
}
