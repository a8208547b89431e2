// Stand-in for Minecraft 1.20.1's Resource (stubs/, not the real class): a classpath asset's URL.
package net.minecraft.server.packs.resources;

import java.net.URL;

public record Resource(URL url) {
}
