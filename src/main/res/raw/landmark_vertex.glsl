// a_position is in pixels of a u_resolution sized image; pixel row 0 goes to y = -1, the same
// side as the first row of a texture uploaded from a bitmap.
attribute vec2 a_position;
attribute vec2 a_texCoord;
uniform vec2 u_resolution;
varying vec2 v_texCoord;

void main() {
    gl_Position = vec4(a_position / u_resolution * 2.0 - 1.0, 0.0, 1.0);
    v_texCoord = a_texCoord;
}
