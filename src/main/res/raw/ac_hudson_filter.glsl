precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
void main() {
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = color;
}
