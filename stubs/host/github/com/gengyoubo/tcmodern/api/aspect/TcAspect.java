// Stand-in for the modern Thaumcraft API's TcAspect (stubs/): an aspect's tag, colour, icon texture and components.
package github.com.gengyoubo.tcmodern.api.aspect;

import java.util.List;

public record TcAspect(String tag, int color, String texture, List<String> components) {
    public boolean primal() { return components.isEmpty(); }
}
