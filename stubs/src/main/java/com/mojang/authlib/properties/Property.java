// Stand-in for authlib's Property (com.mojang.authlib.properties.Property): one signed profile property, such as "textures".
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}
